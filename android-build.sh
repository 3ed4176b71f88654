#!/usr/bin/env bash
# Called by Maven (generate-sources) with the build directory. Unpacks the AARs that Maven copied
# to target/aar and target/test-aar, puts their classes on the class paths, makes R and the
# resources apk with Debian's aapt, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"

resources=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resources+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/test-aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${resources[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.rennomex.rtk
EOF
