#!/bin/bash
# Unpacks the AARs, then links src/main/res + the res/ of every unpacked AAR with Debian's aapt against framework-res.apk.
# src/main/assets goes into the resource APK too (Compose resources read their files from the assets).
# Writes R.java for the app package and for every AAR package that has an R.txt (--extra-packages),
# and the resource APK that Robolectric loads (test_config.properties -> android_resource_apk).
set -euo pipefail
base=$1; out=$2
# the app's own sources minus the files kept out of the build (kept-out.txt: a path a line, '#' and the reason)
rm -rf "$out/src-build"; mkdir -p "$out/src-build"
cp -r "$base/src/main/java/." "$out/src-build/"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$base/kept-out.txt" | while read -r f; do
  if [ -n "$f" ]; then rm -f "$out/src-build/${f#src/main/java/}"; fi
done
# unpack each AAR once (target/aar/<file>/), and its classes (+ libs/*.jar) into target/classes
mkdir -p "$out/aar" "$out/classes"
for f in "$out"/aar-files/*.aar; do
  d="$out/aar/$(basename "$f" .aar)"
  [ -d "$d" ] && continue
  mkdir -p "$d"; unzip -q -o "$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out/classes"; fi
  done
done
rm -f "$out/classes/META-INF/MANIFEST.MF" "$out/classes/module-info.class"
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
res=(); pkgs=()
for d in "$out"/aar/*/; do
  pkg=$( { grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" || true; } | head -1 | cut -d'"' -f2)
  if [ -d "$d/res" ]; then
    # aapt 1 (Debian) vs resources compiled for aapt2 / newer framework-res:
    #  - <id name="x"/> is aapt2 syntax: write <item type="id" name="x"/>
    #  - framework-res.apk is Android 10: drop attributes it does not know (API 31+: android:lStar)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
mkdir -p "$out/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I "$FW" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
