#!/bin/sh
# Unpacks the AAR dependencies, puts their classes on the classpath and packs all resources with aapt.
set -e
t=$1
for f in $t/aar-files/*.aar; do d=$t/aar/$(basename $f .aar); mkdir -p $d; unzip -o -q $f -d $d; done
for j in $t/aar/*/classes.jar; do unzip -o -q $j -d $t/classes; done
libres= pkgs=
for d in $t/aar/*; do
  [ -d $d/res ] || continue
  libres="$libres -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $libres \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/app.ap_ --extra-packages ${pkgs#:}
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.norvotix\n' $t/app.ap_ $PWD/src/main/AndroidManifest.xml > $t/test-classes/com/android/tools/test_config.properties
