#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources): unpacks each AAR's classes into
# target/classes, links src/main/res with the AARs' res through Debian's aapt into R.java and
# target/resources.apk, and writes the config Robolectric reads to find them.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
gen="$target/generated-sources/r"
aars="$target/aar"
rm -rf "$gen" "$aars"
mkdir -p "$gen" "$aars" "$target/classes"

res_args=(-S "$base/src/main/res")
packages=()
tr ':' '\n' < "$target/aars.txt" | while read -r aar; do
  [ -n "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$aars/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
  done
  true
done

for dir in "$aars"/*/; do
  [ -s "$dir/R.txt" ] && [ -d "$dir/res" ] || continue
  # aapt v1 reads neither <id name="x"/> nor the API 31 attribute android:lStar.
  find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e '/<attr name="android:lStar"\s*\/>/d' \
    -e 's#\s*android:lStar="[^"]*"##g' {} +
  res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.apk" -m
# The framework res of API 29 has no lStar: alias it to the library attribute.
find "$gen" -name R.java -exec sed -i -E \
  's#^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar=\3;#' {} +
# BuildConfig.java and Manifest.java are sources of the project.
find "$gen" -name Manifest.java -path '*li/com/bobsonclinic/mobile/*' -delete

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=li.com.bobsonclinic.mobile
PROPS
