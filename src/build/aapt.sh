#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the classes of the aars that copy-dependencies left in
# target/aar/main and target/aar/test on the classpath, then makes R and target/resources.ap_ from
# the app's and the main aars' resources with Debian's aapt.
# Usage: aapt.sh FRAMEWORK_RES_APK
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/../.."

resources=()
packages=()
for aar in target/aar/main/*.aar target/aar/test/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -e "target/aar/main/$name.aar" ] && continue
    dir=target/aar/$scope/$name
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    classes=target/classes
    [ "$scope" = test ] && classes=target/test-classes
    mkdir -p "$classes"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    [ "$scope" = test ] && continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        # aapt 1 reads ids only as <item type="id" .../>.
        for values in "$dir"/res/values*/*.xml; do
            sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$values"
        done
        resources+=(-S "$dir/res")
    fi
done

mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" -A src/main/assets \
    -I "$1" -J target/generated-sources/r -F target/resources.ap_
