#!/bin/bash
# Maven puts no AAR on a class path: this unpacks the AARs that the dependency plugin copied into target/,
# puts their classes beside the app's (or the tests'), and has Debian's aapt make R and the resource apk
# that Robolectric reads. Called by the antrun plugin: no argument for the main build, "test" for the tests.
set -e
cd target
if [ "$1" = test ]; then
  mkdir -p aars
  for a in aar-test/*.aar; do
    [ -e "aar-main/${a##*/}" ] && continue
    d=aars/${a##*/}; unzip -qo "$a" classes.jar -d "$d"
    unzip -qo "$d/classes.jar" -d test-classes -x 'META-INF/*'
  done
  exit 0
fi
mkdir -p aars generated-sources/r classes test-classes/com/android/tools
res=() pkgs=
for a in aar-main/*.aar; do
  d=aars/${a##*/}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "${pkgs#:}" -A ../src/main/assets -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.it.sxdx.fwb\n' \
  "$PWD/../src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
