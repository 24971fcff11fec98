#!/bin/bash
# Unpacks the support library's AARs (classes into target/classes) and runs Debian's aapt over the
# app's and the libraries' res/ into target/resources.ap_, which Robolectric loads.
set -e
T=target; S=""; P=""
mkdir -p $T/generated-sources/r $T/classes
for a in $T/aar/*.aar; do d=${a%.aar}; rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../$(basename $a)); [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../aar/$(basename $d)/classes.jar); done
for d in $T/aar/*/; do
  [ -d $d/res ] || continue
  S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages ${P#:} -F $T/resources.ap_
# The app's generated R is compiled here: the pom keeps the first commit's empty
# src/main/java/us/evveno/android/R.java out, and that exclude would hide the generated file too.
"${JAVA_HOME:+$JAVA_HOME/bin/}javac" -nowarn -d $T/classes $T/generated-sources/r/us/evveno/android/R.java
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=us.evveno.android
EOP
