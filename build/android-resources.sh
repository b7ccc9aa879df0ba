#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class paths, res/ for aapt) and runs Debian's aapt,
# which writes R.java for the app, for every AAR package and for the com.alnoren.* modules,
# plus the compiled resources that Robolectric loads (test_config.properties).
set -e
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-res

unpack() { # aar dir, classes dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x "META-INF/*.SF" "META-INF/*.RSA" "META-INF/*.DSA" "META-INF/MANIFEST.MF" 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -q -o "$jar" -d "$2" -x "META-INF/MANIFEST.MF" 2>/dev/null || true; done
    true
  done
}
unpack $T/aars $T/classes
# SmartRefreshLayout's AARs name the old support library: point them at AndroidX, as Gradle's Jetifier does
[ -d $T/classes/com/scwang ] && java build/Jetify.java $T/classes/com/scwang
unpack $T/test-aars $T/test-classes

# resources of the main AARs, mended where aapt v1 cannot read them
RES_ARGS=(); PACKAGES=""
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar/$name
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
  [ -d "$dir/res" ] || continue
  [ -n "$(ls -A "$dir/res")" ] || continue
  res=$T/aar-res/$name
  if [ ! -d "$res" ] || [ "$dir" -nt "$res" ]; then
    rm -rf "$res"; cp -r "$dir/res" "$res"
    find "$res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|4[0-9]\).*' -exec rm -rf {} +
    find "$res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e '/<attr[^>]*name="android:/ s# format="[^"]*"##' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    find "$res" -name '*.xml' -path '*layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
  RES_ARGS+=(-S "$res")
done

ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
APP_RES=(); [ -d src/main/res ] && APP_RES=(-S src/main/res)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${APP_RES[@]}" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "${PACKAGES#:}:com.alnoren.kit:com.alnoren.core"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=stable.diffusion.aivata.android
PROPS
