#!/bin/bash
# Called by Maven (generate-sources) after maven-dependency-plugin copied the AARs to target/aar/<scope>/:
# puts each AAR's classes on the class path (test scope: target/test-classes), runs Debian's aapt over
# src/main/res and the AARs' res/ (R.java for every package, target/resources.ap_), and writes the
# test_config.properties through which Robolectric finds the manifest and the resource apk.
set -euo pipefail
base=$1; out=$2
manifest=$base/src/main/AndroidManifest.xml
pkgof() { tr '\n' ' ' < "$1" | sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p'; }
res=(-S "$base/src/main/res"); pkgs=()
for a in "$out"/aar/*/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  case $a in */aar/test/*) cls=$out/test-classes ;; *) cls=$out/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$cls"; done
  case $a in */aar/test/*) continue ;; esac
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  pkgs+=("$(pkgof "$d/AndroidManifest.xml")")
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$manifest" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$(pkgof "$manifest")
PROPS
