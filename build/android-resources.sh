#!/usr/bin/env bash
# Run by Maven in generate-sources (argument: the target folder).
# Unpacks the AndroidX AARs that maven-dependency-plugin copied: their classes go onto the main
# (aar-main) or test (aar-test) class path; their res and the app's res are linked by Debian's aapt2
# into R classes and the resource package that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/tmp" "$target/compiled" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target/aar-$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=$target/aar/$scope/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
  done
done

# Framework attributes that Debian's framework-res lacks, at their API 35 ids
attrs=$target/android-attrs
mkdir -p "$attrs/res/values"
echo '<manifest package="android"/>' > "$attrs/AndroidManifest.xml"
cat > "$attrs/res/values/attrs.xml" <<'EOF'
<resources>
  <attr name="lStar" format="float"/>
  <attr name="windowSplashScreenBackground" format="color"/>
  <attr name="windowSplashScreenAnimatedIcon" format="reference"/>
  <attr name="windowSplashScreenAnimationDuration" format="integer"/>
  <attr name="windowSplashScreenBrandingImage" format="reference"/>
  <attr name="windowSplashScreenIconBackgroundColor" format="color"/>
  <public type="attr" name="lStar" id="0x01010647"/>
  <public type="attr" name="windowSplashScreenBackground" id="0x0101062c"/>
  <public type="attr" name="windowSplashScreenAnimatedIcon" id="0x0101062d"/>
  <public type="attr" name="windowSplashScreenAnimationDuration" id="0x0101062e"/>
  <public type="attr" name="windowSplashScreenBrandingImage" id="0x0101062f"/>
  <public type="attr" name="windowSplashScreenIconBackgroundColor" id="0x01010630"/>
</resources>
EOF
aapt package -f -x -M "$attrs/AndroidManifest.xml" -S "$attrs/res" -F "$attrs.apk"

libraries=()
packages=()
for dir in "$target"/aar/main/*/; do
  [ -d "$dir/res" ] || continue
  name=$(basename "$dir")
  aapt2 compile --dir "$dir/res" -o "$target/compiled/$name.zip"
  libraries+=(-R "$target/compiled/$name.zip")
  if grep -q '^[^#]' "$dir/R.txt" 2>/dev/null; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt2 compile --dir "$base/src/main/res" -o "$target/compiled/app.zip"
aapt2 link --auto-add-overlay --warn-manifest-validation --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --manifest "$base/src/main/AndroidManifest.xml" -I "$framework" -I "$attrs.apk" \
  --java "$target/generated-sources/r" -o "$target/resources.ap_" "${libraries[@]}" -R "$target/compiled/app.zip"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.pelleria.appresult
EOF
