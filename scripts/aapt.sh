#!/usr/bin/env bash
# Build step (Maven's generate-sources phase): unpacks the support library AARs that Maven copied,
# puts their classes on the class path, and compiles the app's resources with Debian's aapt into
# R.java and a resource apk that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk

# unpack_aars DIR CLASSES: each AAR's classes.jar goes into CLASSES; prints "res-dir package" pairs
# (res-dir "-" when the AAR has no resources)
unpack_aars() {
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    out="${aar%.aar}"
    rm -rf "$out" && mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && (cd "$2" && unzip -q -o "$out/classes.jar")
    res=-
    [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] && res="$out/res"
    echo "$res $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)"
  done
}

args=(-S src/main/res)
packages=()
while read -r res package; do
  if [ "$res" != - ]; then args+=(-S "$res"); fi
  packages+=("$package")
done < <(unpack_aars "$target/aar" "$target/classes")
unpack_aars "$target/aar-test" "$target/test-classes" > /dev/null

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${args[@]}" -I "$framework" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.garrator
PROPS
