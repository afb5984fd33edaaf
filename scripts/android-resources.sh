#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven cannot use .aar files, so this unpacks the
# classes of every AAR in target/aars, and runs Debian's aapt once over the app's resources and
# the AARs' resources, making R (app and libraries) and the resource table that Robolectric loads.
set -euo pipefail
target=$1; framework=$2
base=$(cd "$target/.." && pwd)
classes=$target/aar-classes; res=$target/aar-res; gen=$target/generated-sources/r
rm -rf "$classes" "$res" "$gen"; mkdir -p "$classes" "$res" "$gen" "$target/classes"
sources=(-S "$base/src/main/res"); packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$res/$name
  mkdir -p "$dir"; unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes" 2>/dev/null || [ $? -eq 11 ]; }
  done
  # AndroidX resources clash with the support library's: leave them out
  if [[ $name != androidx.* && -d $dir/res ]] && [ -n "$(ls -A "$dir/res")" ]; then
    sources+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
cp -r "$classes/." "$target/classes/"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${sources[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
# Robolectric without Gradle reads its resources from this file on the test class path
mkdir -p "$target/test-config/com/android/tools"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.bralarel.nowcandriver
PROPS
