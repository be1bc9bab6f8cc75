#!/bin/bash
# Run by Maven (generate-sources). Maven puts no AAR on a class path, so each AAR's classes are
# unpacked into target/classes (test-only AARs into target/test-classes), and Debian's aapt
# compiles the app's resources with the libraries' into target/resources.ap_ and their R classes.
set -e
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar/x
mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r $T/tmp
packages=""
libres=()
for aar in $T/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/x/$name
    unzip -qo "$aar" -d "$dir"
    dest=$T/test-classes
    if [ -f "$T/aar/main/$name.aar" ]; then
        dest=$T/classes
        if [ -s "$dir/R.txt" ]; then
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
        fi
        [ -d "$dir/res" ] && libres+=(-S "$dir/res")
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${libres[@]}" -A src/main/assets -0 dat \
    --extra-packages "${packages#:}" -J $T/generated-sources/r -F $T/resources.ap_
