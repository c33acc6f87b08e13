#!/usr/bin/env bash
# Unpacks the support AARs Maven copied into target/aar: their classes.jar goes on the class
# path (test-only ones into test-classes) and their res/ is linked with the app's by aapt,
# which writes R into target/generated-sources/r and the compiled resources to resources.ap_.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
out=$target/aar-unpacked
rm -rf "$out" "$target/generated-sources/r"
mkdir -p "$out" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$out/$name"
  case "$name" in
    androidx.test*) dest=$target/test-classes ;;
    *) dest=$target/classes ;;
  esac
  if [ -f "$out/$name/classes.jar" ]; then
    unzip -q -o "$out/$name/classes.jar" -d "$dest" -x 'META-INF/*' || [ $? = 11 ]
  fi
  if [ -d "$out/$name/res" ] && [ -n "$(find "$out/$name/res" -type f | head -1)" ]; then
    res_args+=(-S "$out/$name/res")
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat \
  -F "$target/resources.ap_"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
