#!/usr/bin/env bash
# Packages src/main/res and assets with Debian's aapt into the resource file Robolectric loads,
# writes the support libraries' R classes, and fails when a resource's id in aapt's table differs
# from the one src/main/java/com/ixlerio/standard/bt/R.java gives it.
# Usage: resources.sh <exploded AAR folder> <generated sources folder> <output .ap_>
set -euo pipefail
exploded=$1 gen=$2 apk=$3
cd "$(dirname "$0")/.."

framework=/usr/share/android-framework-res/framework-res.apk
args=(-S src/main/res)
packages=()
for aar in "$exploded"/*/; do
    [ -d "$aar/res" ] && args+=(-S "$aar/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
    -A src/main/assets -I "$framework" -J "$gen" \
    --custom-package com.ixlerio.generated --extra-packages "$extra" -F "$apk"

# class.name value, one a line, for aapt's R (hex) and for the hand-written R (decimal)
ids() {
    local class="" line name value
    while IFS= read -r line; do
        if [[ $line =~ static\ final\ class\ ([A-Za-z_]+) ]]; then
            class=${BASH_REMATCH[1]}
        elif [[ $line =~ static\ final\ int\ ([A-Za-z0-9_]+)\ *=\ *([0-9a-fA-Fx]+)\; ]]; then
            name=${BASH_REMATCH[1]} value=${BASH_REMATCH[2]}
            echo "$class.$name $((value))"
        fi
    done < "$1"
}
drift=$(LC_ALL=C join <(ids "$gen/com/ixlerio/generated/R.java" | LC_ALL=C sort) \
             <(ids src/main/java/com/ixlerio/standard/bt/R.java | LC_ALL=C sort) | awk '$2 != $3')
if [ -n "$drift" ]; then
    echo "Resource ids differ from R.java (name, aapt's id, R.java's id):" >&2
    echo "$drift" >&2
    exit 1
fi
