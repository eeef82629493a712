#!/usr/bin/env bash
# Called by the pom (generate-sources): Debian's aidl turns src/main/aidl into Java binder
# interfaces in the given source root.
set -euo pipefail
base=$1; out=$2
mkdir -p "$out"
aidl --lang=java -o "$out" -I "$base/src/main/aidl" $(find "$base/src/main/aidl" -name '*.aidl')
