#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): puts each AAR's classes.jar on the class path
# (unzipped into target/classes), runs Debian's aapt over src/main/res plus every AAR's res/, writes
# R.java for the app and each AAR package, the resource package Robolectric loads, and the
# test_config.properties that tells Robolectric where they are.
set -euo pipefail
T=${1:-target}
cd "$(dirname "$0")"
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for a in "$T"/aars/*.aar; do d="${a%.aar}"; [ -d "$d" ] || unzip -qo "$a" -d "$d"; done
for d in "$T"/aars/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$T/classes"
  for j in "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zenlavex.anxinyongdian
PROPS
