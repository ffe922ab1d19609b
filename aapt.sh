#!/bin/sh
# Run by the pom: compiles src/main/res (first -S wins) + the res of every AAR in target/aar into target/res.apk
# and R classes (app + every AAR package) into target/classes.
set -e
s= p=
for d in target/aar/*; do
  [ ! -d $d/res ] || s="$s -S $d/res"
  p=$p:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
done
rm -rf target/r; mkdir -p target/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $s --extra-packages ${p#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/res.apk
javac -nowarn -d target/classes $(find target/r -name R.java)
