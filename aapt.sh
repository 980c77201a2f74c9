#!/bin/sh
# Unpacks the AARs (classes into target/classes, androidx.test's into target/test-classes), compiles src/main/res with
# theirs into target/resources.ap_ and R.java (constant ids: the code switches on them), and builds the empty native
# stand-ins that MyApplication and PlayerComponentApi load.
set -e
t="$1"; cd "$(dirname "$0")"
res=""; pk=""
mkdir -p "$t/classes" "$t/test-classes"
for a in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
  [ -f "$a" ] || continue
  d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -q -o "$a")
  case "$a" in */aar-test/*) (cd "$t/test-classes" && unzip -q -o "$d/classes.jar" -x 'META-INF/*'); continue;; esac
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && unzip -q -o "$d/classes.jar" -x 'META-INF/*')
  if [ -d "$d/res" ]; then
    # aapt 1 reads <item type="id"> only
    find "$d/res" -name '*.xml' -exec sed -i 's|<id name=\("[^"]*"\)/>|<item type="id" name=\1/>|g' {} +
    res="$res -S $d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk="$pk:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pk#:}" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/native"
for n in gnustl_shared Log Logger AudioPairSDK ConvertInterface PlayerComponent; do
  cc -shared -fPIC -o "$t/native/lib$n.so" stubs/native/empty.c
done
