#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes where javac and the tests
# find them, and runs aapt once to make R and the resource apk that Robolectric reads.
# Usage: aars.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/../.."
FRAMEWORK=$1
T=target
rm -rf $T/aar-unpacked $T/generated-sources/r $T/merged-assets $T/test-aar-classes
mkdir -p $T/classes $T/aar-unpacked $T/generated-sources/r $T/merged-assets $T/test-aar-classes \
         $T/test-classes/com/android/tools
res_args=() packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d $T/classes || [ $? -eq 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/merged-assets/
  if { [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; } || [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
# test-scope AARs (androidx.test:monitor...) for surefire's class path
for aar in $T/aars-test/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] && continue
  dir=$T/aar-unpacked/test-$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d $T/test-aar-classes || [ $? -eq 11 ]; }
done
# assets shipped inside plain jars (AMap)
for jar in $T/jars/*.jar; do
  if unzip -l "$jar" 'assets/*' >/dev/null 2>&1; then
    unzip -qo "$jar" 'assets/*' -d $T/aar-unpacked/jar-assets
  fi
done
[ -d $T/aar-unpacked/jar-assets/assets ] && cp -r $T/aar-unpacked/jar-assets/assets/. $T/merged-assets/
[ -d src/main/assets ] && cp -r src/main/assets/. $T/merged-assets/
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -A $T/merged-assets -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lanmevia.chargestation
PROPS
