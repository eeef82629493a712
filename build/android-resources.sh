#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks the AndroidX AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the
# class paths and runs Debian's aapt v1 over the app's and their resources.
# Writes R for the app and every library package, and target/resources.ap_.
set -euo pipefail
base=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
rm -rf "$unpacked"; mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # $1 = aar, $2 = class output directory; prints the package name
  local dir=$unpacked/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1
}

packages=(); resdirs=()
for aar in "$target"/aar/main/*.aar; do
  pkg=$(unpack "$aar" "$target/classes")
  dir=$unpacked/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 rejects <id name="x"/> in values: write it as an item.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    resdirs+=(-S "$dir/res")
  fi
  packages+=("$pkg")
done
for aar in "$target"/aar/test/*.aar; do
  # the test scope holds the main AARs too: only the test-only ones go to test-classes
  [ -f "$aar" ] && [ ! -f "$target/aar/main/$(basename "$aar")" ] && unpack "$aar" "$target/test-classes" > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
web=(); [ -d "$target/web-res" ] && web=(-S "$target/web-res")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${web[@]}" "${resdirs[@]}" "${assets[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
