#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/, merges their res/ with src/main/res through
# Debian's aapt against framework-res (API 29), writes R.java for every R package and the resource apk
# that Robolectric reads, and puts the AARs' classes on the class paths.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/generated-sources/aapt" "$T/classes" "$T/test-classes/com/android/tools"
unpack() { # aar, classes dir
  local aar=$1 out=$T/aar/$(basename "$1" .aar)
  mkdir -p "$out"
  unzip -qo "$aar" 'res/*' AndroidManifest.xml classes.jar 'libs/*' -d "$out" 2>/dev/null || true
  [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' -d "$2" 2>/dev/null
  for j in "$out"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' -d "$2" 2>/dev/null; done
  return 0
}
for a in "$T"/aar-deps/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar-test-deps/*.aar; do [ -f "$T/aar-deps/$(basename "$a")" ] || unpack "$a" "$T/test-classes"; done
# Rewrites of AAR resources that aapt v1 cannot read as shipped.
find "$T"/aar -path '*/res/*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="\1"/>#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"\s*/>#<attr name="\1"/>#g' \
  -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
find "$T"/aar -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
# Resource folders: the app first, then material, constraintlayout, appcompat, the others, core last.
dirs=(-S src/main/res)
order() { ls -d "$T"/aar/*/res 2>/dev/null | grep -E "$1" || true; }
seen=""
for pat in 'material-' 'constraintlayout-' 'appcompat-' '.' ; do
  for d in $(order "$pat"); do
    case " $seen " in *" $d "*) continue;; esac
    case "$d" in *androidx.core.core-[0-9]*) continue;; esac
    seen="$seen $d"; dirs+=(-S "$d")
  done
done
for d in $(order 'androidx.core.core-[0-9]'); do dirs+=(-S "$d"); done
pkgs=$(for m in "$T"/aar/*/AndroidManifest.xml; do grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2; done | sort -u)
pkgs="$pkgs com.bratalia.appwall"
extra=$(echo $pkgs | tr ' ' ':')
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${dirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/aapt" \
  --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.bratalia.longscreenshot
PROPS
