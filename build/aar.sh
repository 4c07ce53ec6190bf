#!/bin/bash
# Unpacks the AARs onto the class path and links the resources with aapt (see README).
set -e
cd "$(dirname "$0")/.."
T=target; rm -rf $T/aar-x; mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
pk=""; S=""
for scope in main test; do
  for a in $T/aar-$scope/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename $a .aar); d=$T/aar-x/$n; mkdir -p $d; unzip -q -o $a -d $d
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $out -x 'META-INF/*'
    [ -d $d/res ] && find $d/res -path '*values*' -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)" */>|<item type="id" name="\1"/>|g' {} +
    if [ $scope = main ] && [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S="$S -S $d/res"; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); pk="$pk:$p"; fi
  done
done
# assets as Robolectric reads them from resources.ap_: the app's own and the game's data pack (stand-in)
rm -rf $T/assets && mkdir -p $T/assets && cp -r src/main/assets/. stubs/assets/. $T/assets/
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res $S --auto-add-overlay ${pk:+--extra-packages ${pk#:}} -I /usr/share/android-framework-res/framework-res.apk -A $T/assets -J $T/generated-sources/r -F $T/resources.ap_
# stand-in for the native ApkPatchLibrary that AutoUpdate loads (stubs/native)
mkdir -p $T/native && gcc -shared -fPIC -o $T/native/libApkPatchLibrary.so stubs/native/ApkPatchLibrary.c
