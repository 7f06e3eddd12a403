#!/usr/bin/env bash
# Unpacks the AARs Maven copied into target/aars (classes onto the class path, res for aapt),
# links the app's resources with Debian's aapt into R.java and target/resources.ap_, and writes
# the file Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
out=target/aar-unpacked
mkdir -p "$out" target/classes target/test-classes/com/android/tools target/generated-sources/r
res_args=()
packages=()
for aar in target/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
    fi
    # Robolectric's own AARs belong on the test class path only.
    case "$name" in androidx.test.*) classes=target/test-classes ;; *) classes=target/classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ \
    --custom-package com.daldavan.pekinghandline --extra-packages "$extra"
# The sources hold their own Manifest class.
rm -f target/generated-sources/r/com/daldavan/pekinghandline/Manifest.java
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.daldavan.pekinghandline
PROPS
