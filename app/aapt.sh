#!/usr/bin/env bash
# Compiles src/main/res together with each AAR's res/ into R (for com.calnorel, com.calnorel.edu
# and every library package) and the packed resources, and writes Robolectric's test_config.
set -e
root=$1
target=$2
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" "$target/test-classes/com/android/tools"
res=()
pkgs=com.calnorel.edu
for dir in "$root"/android-libs/target/aar/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res[@]}" -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --custom-package com.calnorel --extra-packages "$pkgs" -F "$target/resources.ap_"
# The first commit holds com.calnorel.Manifest already: keep aapt's copies out of the build.
find "$gen" -name Manifest.java -delete
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.calnorel
CONF
