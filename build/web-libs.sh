#!/usr/bin/env bash
# Called by the pom (initialize): fetches the third-party web libraries the web pages name from the
# npm registry (npm pack, kept in target/npm) and copies the files LocationWebHandler serves into
# target/web-res/raw under the raw resource names the code uses; android-resources.sh adds that
# directory to aapt. Nothing of it is committed.
set -euo pipefail
target=$1
npm_dir=$target/npm; out=$target/web-res/raw
mkdir -p "$npm_dir" "$out"
for spec in jquery@3.7.1 bootstrap@3.4.1 flot@0.8.3 html5shiv@3.7.3 swfobject@2.2.1; do
  name=${spec%@*}
  if [ ! -d "$npm_dir/$name" ]; then
    tgz=$(cd "$npm_dir" && npm pack --silent "$spec" | tail -1)
    mkdir "$npm_dir/$name"
    tar xzf "$npm_dir/$tgz" -C "$npm_dir/$name" --strip-components=1
  fi
done
cp "$npm_dir/jquery/dist/jquery.js" "$out/js__jquery.js"
cp "$npm_dir/jquery/dist/jquery.min.js" "$out/js__jquerymin.js"
cp "$npm_dir/bootstrap/dist/css/bootstrap.css" "$out/css__bootstrap.css"
cp "$npm_dir/bootstrap/dist/js/bootstrap.js" "$out/js__bootstrap.js"
for ext in eot svg ttf woff; do
  cp "$npm_dir/bootstrap/dist/fonts/glyphicons-halflings-regular.$ext" "$out/fonts__glyphicons_halflings_regular_$ext.$ext"
done
cp "$npm_dir/flot/jquery.flot.js" "$out/jquery_flot.js"
cp "$npm_dir/html5shiv/dist/html5shiv.js" "$out/js__html5shiv.js"
# The package's file ends with a CommonJS export that a browser cannot run.
sed 's/module\.exports=swfobject;$//' "$npm_dir/swfobject/index.js" > "$out/swfobject.js"
