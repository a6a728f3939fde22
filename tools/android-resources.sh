#!/bin/sh
# Build step (called by the pom): unpacks the support-library and SDK aars that Maven copied, puts their
# classes on the compile/test classpath, lets Debian's aapt make R and target/resources.ap_ from the app's and
# the libraries' resources, and writes the test_config.properties through which Robolectric finds them.
set -e
target=$1; framework=$2
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for kind in main test; do
  out=$target/classes; [ $kind = test ] && out=$target/test-classes
  for f in "$target"/aar/$kind/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$out"; done
  done
done
res=""; pkgs=""
for d in "$target"/aar/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "${pkgs#:}"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.talnetec.book
PROPS
