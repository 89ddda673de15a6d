set -e
T=target; mkdir -p $T/classes $T/r
S=(); P=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; unzip -qo $a classes.jar 'res/*' AndroidManifest.xml -d $d || true
  unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*' || true
  [ -d $d/res ] && S+=(-S $d/res) && P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
find $T/aar -name values.xml -exec sed -i 's/<id name=/<item type="id" name=/' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/resources.ap_ \
  --extra-packages $(IFS=:; echo "${P[*]}")
javac -nowarn -d $T/classes $(find $T/r -name R.java)
mkdir -p $T/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=ano.hero.v.android\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/classes/com/android/tools/test_config.properties
