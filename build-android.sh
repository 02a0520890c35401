#!/usr/bin/env bash
# Android build steps Maven has no plugin for. Run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied the AARs to target/aars/<scope>/.
#  - explodes every AAR; classes.jar (+ libs/*.jar) of compile/runtime AARs -> target/classes,
#    of test AARs -> target/test-classes (so javac and surefire see them)
#  - aapt (v1, Debian) compiles app res + all AAR res against framework-res.apk (API 29)
#    into target/resources.ap_ and R.java (app + every AAR package) into target/generated-sources/r
#  - writes com/android/tools/test_config.properties for Robolectric (binary resources)
#  - builds the speech engine stand-in (stubs/native) into target/native
set -euo pipefail
BASE=$1
T=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=com.cydelor.korspeak
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

X=$T/aar-exploded
rm -rf "$X" "$T/generated-sources/r" "$T/merged-assets"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/merged-assets"

RES=()
PKGS=()
for aar in "$T"/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  d=$X/$name
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  if [ "$scope" = test ]; then cls=$T/test-classes; else cls=$T/classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/MANIFEST.MF' -d "$cls" 2>/dev/null || [ $? -eq 11 ]; fi
  done
  [ "$scope" = test ] && continue
  # AARs are built for aapt2; two things in their values XML that aapt v1 rejects are rewritten:
  #  <id name="x"/>  -> <item type="id" name="x"/>
  #  <attr format="..." name="android:x"/> in a declare-styleable -> <attr name="android:x"/>
  # and a forward reference "@id/x" (declared further down the same layout) -> "@+id/x"
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$T/merged-assets/"; fi
done
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$T/merged-assets/"; fi

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES[@]}" \
  -A "$T/merged-assets" \
  -I "$FW" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$T/merged-assets
android_custom_package=$APP_PKG
PROPS

# the speech engine stand-in under both library names (java.library.path set in surefire's argLine)
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$T/native"
for lib in BARUM_KOR-lib native-lib; do
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$lib.so" "$BASE/stubs/native/barumkor.c"
done
echo "build-android.sh: ${#RES[@]} res args, extra packages: $EXTRA"
