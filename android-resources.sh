#!/bin/bash
# Compiles the app and library resources with Debian's aapt (v1) into every R class and the
# resource APK that Robolectric loads, and puts the AARs' classes on the class path.
set -e
T=target
rm -rf $T/res-libs $T/generated-sources/r && mkdir -p $T/res-libs $T/generated-sources/r $T/classes
PKGS="it.norrezo.android.appengine.library"
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -q -o ../../$d/classes.jar)
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    n=$(basename $d); cp -r $d/res $T/res-libs/$n
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
# aapt v1 rewrites: <id name=> items, format on android: attrs, forward @id references.
find $T/res-libs -path '*/values*/*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g; s/<attr format="[a-z|]*" name="(android:[A-Za-z_]*)"/<attr name="\1"/g' {} +
find $T/res-libs -path '*/layout*/*.xml' -exec sed -i -E 's/"@id\//"@+id\//g' {} +
RES=""; for d in $T/res-libs/*; do RES="$RES -S $d"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages $PKGS \
  -J $T/generated-sources/r -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/generated-sources/r -name R.java)
