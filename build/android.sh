#!/usr/bin/env bash
# The Android part of the build, run by Maven in generate-sources:
# unpacks the AARs Maven copied to target/aar (classes on the class path, res/ to link), writes the
# manifest with the brand's private label id, links the resources with Debian's aapt into
# com.alrafen.R (and each AAR's own R) plus a resource package, and tells Robolectric where they are.
# Usage: android.sh TARGET_DIR BRAND FRAMEWORK_RES_APK
set -euo pipefail
target=$1 brand=$2 framework=$3
base=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # aar folder, classes folder
  for aar in "$target/aar/$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/$1/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2" -x "META-INF/*"; fi
      done
    fi
  done
}
mkdir -p "$target/classes" "$target/aar-test-classes"
unpack main "$target/classes"
unpack test "$target/aar-test-classes"

sed "s/\${brand}/$brand/g" "$base/src/main/AndroidManifest.xml" > "$target/AndroidManifest.xml"

res=(-S "$base/src/main/res") packages=()
for dir in "$target"/aar/main/*/; do
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  -M "$target/AndroidManifest.xml" "${res[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$target/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.alrafen
PROPS
