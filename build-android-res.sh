#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies
# has put every AAR dependency in target/aar/. It
#  1. unzips each AAR and puts its classes.jar (and libs/*.jar) contents into target/classes,
#  2. compiles app + library resources with Debian's aapt into target/resources.ap_,
#  3. writes R.java for the app and every library package into target/generated-sources/r,
#  4. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
base=$1 out=$2 pkg=$3
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || sh "$base/setup-android-tools.sh"
gen=$out/generated-sources/r
rm -rf "$gen" "$out/aar-x" "$out/aapt-stub"
mkdir -p "$gen" "$out/classes" "$out/aar-x" "$out/test-classes/com/android/tools"

res=() pkgs=()
for aar in "$out"/aar/*.aar; do
  d=$out/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out/classes"; fi
  done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt (v1) does not know aapt2's <id name="x"/> shorthand.
    find "$d/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
done

# androidx.core (1.9.0 here, and later) declares <attr name="android:lStar"/> (API 31),
# unknown to the API 29 framework-res.apk. A stub "android" package holding just that
# public attr at its real id (android.R.attr.lStar = 0x01010647) lets aapt resolve it:
# every R gets ColorStateListItem_android_lStar and the styleable holds the real id.
stub=$out/aapt-stub
mkdir -p "$stub/res/values"
echo '<manifest package="android"/>' > "$stub/AndroidManifest.xml"
cat > "$stub/res/values/public.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$stub/AndroidManifest.xml" -S "$stub/res" -F "$stub/stub.apk"

log=$out/aapt.log
if ! aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I "$fw" -I "$stub/stub.apk" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$gen" -F "$out/resources.ap_" >"$log" 2>&1; then
  cat "$log" >&2; exit 1
fi
# The stub makes aapt warn about entry counts on every lookup of lStar; show anything else.
grep -v -e 'beyond type entryCount' -e 'entry count inconsistent' "$log" >&2 || true

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
