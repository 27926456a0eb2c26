#!/bin/bash
# Unpacks the AARs that Maven copied to $1/aars (classes onto the class path, res/ for aapt),
# then runs Debian's aapt: R.java for the app (and each library package that reads its own R)
# into $1/generated-sources/r, and the packed resources for Robolectric.
set -e
T="$1"; FW="$2"; ALL="$3"; BASE="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/classes" "$T/aar" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=(-S "$BASE/src/main/res"); PKGS="com.nhn.android.login"
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  d="$T/aar/$(basename "$aar" .aar)"
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -q -o "$j" -d "$T/classes" -x "META-INF/*" || [ $? = 11 ]; }; done
    touch "$d/.done"
  fi
  # AndroidX core is here only for flexbox's calls; aapt can't merge its res with the support
  # library's, which declares the same attrs
  case "$(basename "$d")" in androidx.core.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS="$PKGS:$p"
  fi
done
# javac sees android-all's hidden View.onActivityResult, which the public SDK lacks (strip_hidden.py)
python3 "$BASE/build/strip_hidden.py" "$ALL" android.view.View "$T/classes" 'onActivityResult:(IILandroid/content/Intent;)V'
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "$PKGS" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.nhn.android.search
P
