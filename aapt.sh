#!/usr/bin/env bash
# Run by the build (pom.xml): unpacks the AARs onto the class path and links the resources with
# Debian's aapt into the resource APK that Robolectric loads and every R class.
set -e
t=target framework=$1
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
unpack() {
    for a in $t/aar/$1/*.aar; do
        d=$t/aar/x/$(basename $a .aar)
        rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
        for j in $d/classes.jar $d/libs/*.jar; do
            if [ -f $j ]; then unzip -qo $j -d $2; fi
        done
        if [ $1 = main ] && [ -d $d/res ]; then
            # aapt v1 takes neither <id name=...> nor a format on an android: attr in a styleable.
            sed -i -e 's/<id name=/<item type="id" name=/' \
                -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/' \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' $d/res/values*/*.xml
            res="$res -S $d/res"
            if [ -s $d/R.txt ]; then
                packages="$packages:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2 | head -1)"
            fi
        fi
    done
}
unpack main $t/classes
unpack test $t/test-classes
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -A src/main/assets -I $framework -J $t/generated-sources/r \
    --extra-packages ${packages#:} -F $t/app.ap_
