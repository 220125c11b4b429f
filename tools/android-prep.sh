#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources:
#   android-prep.sh <basedir> <target-dir> <extra-packages, colon-separated>
# Inputs: target/aar-main/*.aar and target/aar-test/*.aar (copied by maven-dependency-plugin),
#         src/main/AndroidManifest.xml, src/main/res, src/main/assets (optional).
# Outputs:
#   target/classes/**              classes.jar (+ libs/*.jar) of every compile/runtime AAR; a jar that still
#                                  names android.support classes is first rewritten to androidx with jarjar
#                                  (target/tools, rules in tools/jetify-rules.txt)
#   target/test-classes/**         classes.jar of every test-scope AAR (androidx.test:monitor, ...)
#   target/generated-sources/aapt  R.java (same ids) for the app package, the extra packages and every AAR
#                                  package that has resources and whose classes use its own R
#   target/android/resources.ap_   binary resources APK for Robolectric (android_resource_apk)
# Needs: Debian's aapt + android-framework-res (apt-get install aapt android-framework-res), unzip, sed.
set -euo pipefail

BASE=$1
TARGET=$2
EXTRA=${3:-}

MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
SHIM=$BASE/tools/framework-shim
WORK=$TARGET/android
GEN=$TARGET/generated-sources/aapt
STAMP=$WORK/.stamp

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

# Up to date? (nothing newer than the stamp among the inputs)
if [ -f "$STAMP" ] && [ -f "$WORK/resources.ap_" ] && [ -d "$GEN" ] && [ -d "$TARGET/classes/androidx" ] \
   && [ -z "$(find "$MANIFEST" "$RES" "$TARGET/aar-main" "$TARGET/aar-test" "$0" "$BASE/tools/jetify-rules.txt" $( [ -d "$ASSETS" ] && echo "$ASSETS") \
                "$SHIM" -newer "$STAMP" -print -quit 2>/dev/null)" ]; then
  echo "android-prep: up to date"
  exit 0
fi

rm -rf "$WORK" "$GEN"
mkdir -p "$WORK/aar" "$WORK/aar-res" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

# 1. unpack every AAR; put its classes on the class path by unpacking them into the output dirs
unpack_aars() { # <dir with .aar files> <classes output dir>
  local src=$1 out=$2 aar name d j
  [ -d "$src" ] || return 0
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$WORK/aar/$name
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      # a library still written against the support library: move its references to androidx
      if unzip -p "$j" '*.class' | grep -a 'android/support/' >/dev/null; then
        java -cp "$TARGET/tools/*" org.pantsbuild.jarjar.Main process "$BASE/tools/jetify-rules.txt" "$j" "$j.androidx"
        mv "$j.androidx" "$j"
      fi
      unzip -q -o "$j" -d "$out"
    done
  done
}
unpack_aars "$TARGET/aar-main" "$TARGET/classes"
unpack_aars "$TARGET/aar-test" "$TARGET/test-classes"

# 2. collect AAR resource dirs (copy, then rewrite what aapt 1 cannot read) and AAR packages that need an R class.
#    All AAR class files in one blob, to find which AAR packages' R classes are referenced by code.
ALL_CLASSES=$WORK/all-classes.bin
for j in "$WORK"/aar/*/classes.jar "$WORK"/aar/*/libs/*.jar; do
  if [ -f "$j" ]; then unzip -p "$j" '*.class' 2>/dev/null || true; fi
done > "$ALL_CLASSES"
RES_ARGS=()
PKGS=$EXTRA
for d in "$WORK"/aar/*/; do
  name=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    cp -r "$d/res" "$WORK/aar-res/$name"
    RES_ARGS+=(-S "$WORK/aar-res/$name")
  fi
  # generate <package>.R only for AARs that have resources (non-empty R.txt) and whose code uses that R
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && grep -a -q -F "${pkg//.//}/R\$" "$ALL_CLASSES"; then
      PKGS=${PKGS:+$PKGS:}$pkg
    fi
  fi
done
rm -f "$ALL_CLASSES"
# Rewrite what only aapt2 accepts into aapt 1 syntax (AARs ship source resources written for aapt2).
rewrite() { # <grep -E pattern> <sed -E arguments...>: edit in place every AAR res file that matches
  local pattern=$1 files; shift
  files=$(grep -rlE -- "$pattern" "$WORK/aar-res" || true)
  if [ -n "$files" ]; then printf '%s\n' "$files" | xargs sed -i -E "$@"; fi
}
# a) shorthand <id name="x"/> -> <item type="id" name="x"/>   (activity, lifecycle, savedstate)
rewrite '<id name=' 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
# b) forward references to ids declared later in the same file (appcompat): "@id/x" -> "@+id/x"
rewrite '"@id/' 's#"@id/#"@+id/#g'

# 3. framework-res.apk is API 29. androidx.core 1.9.0 also names a newer framework resource,
#    android:attr/lStar (API 31). tools/framework-shim is a tiny package named "android" (built with
#    -x, package id 0x01) that declares just that, with its real public id; it is passed as a second -I.
aapt package -f -x -M "$SHIM/AndroidManifest.xml" -S "$SHIM/res" -F "$WORK/shim.apk"

# 4. link: app res first (wins), then every AAR's res as auto-added overlays
ASSET_ARGS=()
[ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -S "$RES" "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" -I "$WORK/shim.apk" \
  -J "$GEN" \
  ${PKGS:+--extra-packages "$PKGS"} \
  -F "$WORK/resources.ap_" 2> >(grep -v -e 'ResourceType W' -e 'Package not found for resource #01010647' >&2)

touch "$STAMP"
echo "android-prep: R.java for $(find "$GEN" -name R.java | wc -l) packages, $(basename "$WORK")/resources.ap_ written"
