#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources): unpacks the AARs that the POM copied,
# puts their classes on the class path, links the app's and the AARs' resources with Debian's
# aapt into target/resources.ap_ and the R classes, and tells Robolectric where they are.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res_args=() packages=()
for scope in main test; do
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    x=$T/aar/x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$dest"
    if [ "$scope" = main ] && [ -d "$x/res" ] && [ -s "$x/R.txt" ]; then
      # This aapt is older than the AARs: it reads ids only as <item type="id"> and knows no lStar.
      find "$x/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/android:lStar/d' {} +
      res_args+=(-S "$x/res")
      packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The app's own R.java stays in src/main/java; public.xml keeps its ids.
rm -f "$T/generated-sources/r/ir/zallarex/trackpro/customer/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ir.zallarex.trackpro.customer
PROPS
