#!/bin/bash
# Build step run by Maven (pom.xml): unpacks the AARs that Maven copied into target/aar/{main,test},
# puts their classes on the class path, links their resources and the app's with Debian's aapt into
# R classes and a resource apk (assets included), and tells Robolectric where the app is.
set -e
root=$(pwd)
cd target
sdk=/usr/share/android-framework-res/framework-res.apk
mkdir -p aar/unpacked
libs=() packages=()
for scope in main test; do
    out=classes; [ $scope = test ] && out=test-classes
    mkdir -p $out
    for aar in aar/$scope/*.aar; do
        name=$(basename $aar .aar)
        [ $scope = test ] && [ -f aar/main/$name.aar ] && continue
        dir=aar/unpacked/$name
        rm -rf $dir && unzip -qo $aar -d $dir
        [ -f $dir/classes.jar ] && unzip -qo $dir/classes.jar -d $out
        [ $scope = main ] && [ -d $dir/res ] || continue
        # aapt 10 reads neither <id name> in values, nor a format on a redeclared android: attr,
        # nor forward @id/ references in layouts.
        find $dir/res -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        find $dir/res -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        libs+=(-S $dir/res)
        packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1))
    done
done
rm -rf generated-sources/r && mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M $root/src/main/AndroidManifest.xml -S $root/src/main/res "${libs[@]}" \
    -A $root/src/main/assets -I $sdk -J generated-sources/r -F resources.ap_ \
    --extra-packages $(IFS=:; echo "${packages[*]}")
javac -nowarn -d classes $(find generated-sources/r -name R.java)
mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_custom_package=rer.styuki.stypidyui
EOF
