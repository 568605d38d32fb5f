#!/usr/bin/env bash
# Run by the Maven build (generate-sources) with the JDK's home as $1. Maven puts no AAR on a
# class path, so this unpacks each AAR that it copied to target/aar, puts its classes.jar into
# target/classes, and links its res/ with the app's by Debian's aapt: R for the app and every
# library package, and the resource apk that Robolectric reads through test_config.properties.
# Then it builds VideoTrimmer's JNI library with gcc for this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
res=(-S src/main/res)
packages=()
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/native"
for aar in "$t"/aar/*.aar; do
  dir=$t/aar-unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$t/classes"
  fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=royal.thakor.ringtonemaker
EOF
java_home=$1
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" src/main/c/videotrimmer.c \
  -o "$t/native/libvideotrimmer.so" -lavformat -lavcodec -lavutil
