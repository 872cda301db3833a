#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class paths and
# runs Debian's aapt over the app's res and theirs: R sources and the resources apk Robolectric reads.
set -e
cd "$(dirname "$0")"
t=target
mkdir -p $t/aar $t/generated-sources/r
res="-S src/main/res"
packages=""
for scope in main test; do
    classes=$t/classes
    [ $scope = test ] && classes=$t/test-classes
    mkdir -p $classes
    for aar in $t/aars/$scope/*.aar; do
        dir=$t/aar/$(basename "$aar" .aar)
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $classes
        if [ $scope = main ] && [ -d "$dir/res" ]; then
            res="$res -S $dir/res"
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        fi
    done
    rm -rf $classes/META-INF
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $res \
    --extra-packages "${packages#:}" -J $t/generated-sources/r -F $t/resources.ap_
