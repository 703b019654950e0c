#!/bin/bash
# Unpacks the AndroidX AARs onto the class paths and links the app's resources with Debian's aapt
# (app res first, each AAR's res after it), producing R classes and target/resources.ap_.
set -e
OUT="$1"
FRAMEWORK="$2"
mkdir -p "$OUT/classes" "$OUT/test-classes" "$OUT/aar" "$OUT/generated-sources/aapt"
RES_ARGS=(-S src/main/res)
PACKAGES=()
for aar in "$OUT"/aars/main/*.aar; do
  dir="$OUT/aar/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$OUT/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$OUT/classes"; done
  [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$OUT"/aars/test/*.aar; do
  [ -f "$OUT/aars/main/$(basename "$aar")" ] && continue
  dir="$OUT/aar/test-$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$OUT/test-classes"
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" -I "$FRAMEWORK" -J "$OUT/generated-sources/aapt" -F "$OUT/resources.ap_"
