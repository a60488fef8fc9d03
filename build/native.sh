#!/usr/bin/env bash
# Builds the stand-in for the Cyberix scanner's native decoder (stubs/native/decoder.c) into
# TARGET/native/libdecoder.so, with the JNI headers of the JDK that runs the build.
# Usage: native.sh TARGET_DIR JAVA_HOME
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1/native java=$2
mkdir -p "$out"
if [ ! -f "$java/include/jni.h" ] && [ -f "$(dirname "$java")/include/jni.h" ]; then java=$(dirname "$java"); fi
[ "$out/libdecoder.so" -nt "$base/stubs/native/decoder.c" ] && exit 0
gcc -shared -fPIC -O2 -I"$java/include" -I"$java/include/linux" -o "$out/libdecoder.so" "$base/stubs/native/decoder.c"
