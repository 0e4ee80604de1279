#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, links the app's resources with theirs through
# Debian's aapt (R.java and the resource APK that Robolectric reads) and writes Robolectric's config.
# Called by Maven in generate-sources with the build folder as its argument.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
[ -f "$FW" ] || { echo "aapt.sh: $FW missing: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/test-aar-classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aars/x"
res=() pkgs=()
for aar in "$T"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  x="$T/aars/x/$name"
  if [ ! -d "$x" ]; then
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    # aapt rejects <id name="x"/> in values files.
    find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  if [ -f "$T/aars/main/$name.aar" ]; then
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$T/classes"
    if [ -d "$x/res" ]; then
      res+=(-S "$x/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
      # androidx.cardview.R is the app's own source.
      [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && pkgs+=("$pkg")
    fi
  else
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$T/test-aar-classes"
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" \
  -I "$FW" -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=co.fenvadex.id250t_reader
P
