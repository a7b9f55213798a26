#!/bin/bash
set -e
t=target; rm -rf $t/generated-sources/r; mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res); pk=()
for a in $t/aar/*.aar; do d=${a%.aar}; [ -d $d ] || unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
  # aapt v1 does not understand <id name="x"/> (aapt2 syntax used by newer androidx): rewrite to <item type="id" .../>
  [ -d $d/res ] && find $d/res -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
  # nores.txt: AAR dir names whose res must be skipped (e.g. support-compat-28.0.0 clashes with androidx core attrs); R class is still generated for its package
  [ -d $d/res ] && ! grep -qx "${d##*/}" nores.txt 2>/dev/null && res+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && [ -d $d/res -o -f $d/R.txt ] && pk+=($p)
done
pk+=(com.jalridex.olislibrary_v3)
for a in $t/aar-test/*.aar; do
  if [ ! -f $t/aar/${a##*/} ] && unzip -p $a classes.jar > $t/tmp.jar; then unzip -qo $t/tmp.jar -d $t/test-classes; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages $(IFS=:; echo "${pk[*]}")
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.jalridex.pts
P
