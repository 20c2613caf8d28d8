#!/bin/bash
# Unpacks the AARs Maven copied into target/aar-main and target/aar-test, puts their classes on the
# class paths, and links the app's resources with theirs through Debian's aapt into R classes and
# target/chess1.ap_ (the resource apk Robolectric reads).
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r src/main/assets
res=(); pkgs=()
for a in $T/aar-test/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
  if [ -f "$T/aar-main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  if [ -f "$T/aar-main/$n.aar" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -A src/main/assets --extra-packages "$extra" -J $T/generated-sources/r -F $T/chess1.ap_
