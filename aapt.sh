#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aar, puts their classes in <target>/classes and
# links the app's resources with theirs through Debian's aapt: R sources and <target>/resources.ap_.
set -euo pipefail
target=$1
res=(-S src/main/res)
packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
