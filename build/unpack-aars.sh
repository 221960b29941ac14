#!/usr/bin/env bash
# Called by Maven (generate-sources): puts the classes of every AAR that target/aar holds onto the
# classpath (target/classes) and runs Debian's aapt over the app's and the AARs' resources, which
# gives R.java for the app and each library package and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/aar-x target/generated-sources/r
mkdir -p target/aar-x target/classes target/generated-sources/r
res=()
packages=()
for aar in target/aar/*.aar; do
    dir=target/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d target/classes
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
