#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources) with the class path of the AARs in $1: unpacks their
# classes into target/classes, compiles the app's and their resources with Debian's aapt into
# target/res.apk and the R classes into target/generated-sources/r, and tells Robolectric where
# the manifest and that apk are.
set -eu
cd "$(dirname "$0")"
rm -rf target/classes target/aar target/generated-sources/r
mkdir -p target/classes/com/android/tools target/aar target/generated-sources/r
res=(-S src/main/res)
packages=()
n=0
for aar in ${1//:/ }; do
    dir=target/aar/$((n++))
    unzip -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    [ -d "$dir/res" ] || continue
    # aapt 1 reads no API 31 resources and no AAPT2-only forms: edit these copies of them.
    rm -rf "$dir"/res/*-v3[0-9]*
    find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's|<dimen name="([^"]*)">([^<]*%)</dimen>|<item name="\1" type="dimen">\2</item>|g' \
        -e 's|"@id/|"@+id/|g' {} +
    res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    -F target/res.apk --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
cat > target/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/res.apk
android_custom_package=com.branolin.advancedsearch
EOF
