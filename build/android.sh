#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the classes of the AARs on the class path and makes R and
# the resource apk with Debian's aapt against Debian's framework-res.apk.
set -euo pipefail
target=$1
aapt=${2:-aapt}
base=$(cd "$(dirname "$0")/.." && pwd)
res_args=()
packages=()

unpack() { # unpack <aar folder> <classes folder>
    [ -d "$target/aar/$1" ] || return 0
    mkdir -p "$2"
    for aar in "$target/aar/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # exit 11: the jar holds nothing but META-INF
            [ -e "$jar" ] && { unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
        done
        if [ "$1" = main ]; then
            [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}

unpack main "$target/classes"
unpack test "$target/test-classes"

mkdir -p "$target/generated-sources/r" "$target/android"
extra=$(IFS=:; echo "${packages[*]}")
"$aapt" package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/android/resources.apk"
cp "$base/src/main/AndroidManifest.xml" "$target/android/AndroidManifest.xml"
