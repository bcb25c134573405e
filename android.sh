#!/bin/sh
# Build step that Maven runs (pom.xml, generate-sources): unpacks the aar libraries copied into
# target/aars (their classes into target/classes, Robolectric's androidx ones into target/test-classes)
# and makes R and target/resources.ap_ from the app's and the libraries' res with Debian's aapt.
set -e
cd target
mkdir -p aar classes test-classes generated-sources/r
res=""
packages=""
for aar in aars/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "../../$aar")
    case "$aar" in aars/androidx.*) out=test-classes ;; *) out=classes ;; esac
    (cd "$out" && jar xf "../$dir/classes.jar")
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
    --extra-packages "${packages#:}" -J generated-sources/r -F resources.ap_
