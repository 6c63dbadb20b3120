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
# aapt v1 knows no "navigation" type: the graphs go in as "transition" (as long a name, and no
# other resource uses it), renamed back in the resource table and the R classes below.
rm -rf $T/res-app && cp -r src/main/res $T/res-app && rm -rf $T/res-app/transition
[ -d $T/res-app/navigation ] && mv $T/res-app/navigation $T/res-app/transition
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $T/res-app $RES \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages $PKGS \
  -J $T/generated-sources/r -F $T/resources.ap_
python3 - $T/resources.ap_ <<'PY'
import struct, sys, zipfile
ap = sys.argv[1]
with zipfile.ZipFile(ap) as z:
    entries = [(i, z.read(i.filename)) for i in z.infolist()]
def rename(t):
    t = bytearray(t); pos = struct.unpack_from('<H', t, 2)[0]
    while pos < len(t):
        typ, hs, size = struct.unpack_from('<HHI', t, pos)
        if typ == 0x0200:  # package: its type string pool
            sp = pos + struct.unpack_from('<I', t, pos + 268)[0]
            count, _, flags, start = struct.unpack_from('<IIII', t, sp + 8)
            for k in range(count):
                o = sp + start + struct.unpack_from('<I', t, sp + 28 + 4 * k)[0]
                old, new = ('transition', 'navigation')
                if flags & 0x100 and t[o + 2:o + 12] == old.encode():
                    t[o + 2:o + 12] = new.encode()
                elif not flags & 0x100 and t[o + 2:o + 22] == old.encode('utf-16-le'):
                    t[o + 2:o + 22] = new.encode('utf-16-le')
        pos += size
    return bytes(t)
with zipfile.ZipFile(ap, 'w') as z:
    for info, data in entries:
        z.writestr(info, rename(data) if info.filename == 'resources.arsc' else data)
PY
find $T/generated-sources/r -name R.java -exec sed -i 's/public static final class transition /public static final class navigation /' {} +
javac -nowarn -d $T/classes $(find $T/generated-sources/r -name R.java)
