#!/bin/bash
# Usage: android-prep.sh BASEDIR BUILDDIR FRAMEWORK_RES_APK
# 1. unzip each AAR copied by maven-dependency-plugin (BUILDDIR/aar-files/*.aar,
#    BUILDDIR/aar-files-test/*.aar) into BUILDDIR/aars/<name>/ and BUILDDIR/aars-test/<name>/
# 2. unzip their classes.jar (and libs/*.jar) into BUILDDIR/classes, so they sit on kapt's,
#    kotlinc's, javac's and surefire's class path (test-only ones into BUILDDIR/aar-test-classes,
#    which surefire adds)
# 3. run Debian's aapt (v1) over src/main/res plus every AAR's res/: R.java for the app
#    package and for every AAR package (same ids), and the resource APK BUILDDIR/resources.ap_
# 0. copy src/main/java, less the files listed in build/pending-sources.txt, to BUILDDIR/filtered-src
#    (what kapt, kotlinc and javac read)
# 4. write Robolectric's com/android/tools/test_config.properties into BUILDDIR/test-classes
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=$3
MANIFEST=$BASE/src/main/AndroidManifest.xml
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
GEN=$OUT/generated-sources/r
# Start every build from empty class dirs: kapt here sees target/classes (the AAR classes lie
# there), and Dagger skips generating any X_MembersInjector/X_Factory that it finds there already
# as a class from the previous build; kapt has meanwhile wiped that source, and
# maven-compiler-plugin deletes the stale class, so javac then misses it.
rm -rf "$OUT/classes" "$OUT/kotlin-classes" "$OUT/kapt-classes" "$OUT/aar-test-classes"
mkdir -p "$BASE/src/main/assets" "$GEN" "$OUT/classes" "$OUT/aar-test-classes" "$OUT/test-classes/com/android/tools"

rm -rf "$OUT/filtered-src"
mkdir -p "$OUT/filtered-src"
(cd "$BASE/src/main/java" && find . -type f) | sed 's|^\./||' | sort > "$OUT/all-sources.txt"
grep -v '^\s*\(#\|$\)' "$BASE/build/pending-sources.txt" | sort > "$OUT/pending.txt" || true
comm -23 "$OUT/all-sources.txt" "$OUT/pending.txt" | (cd "$BASE/src/main/java" && xargs -r cp --parents -t "$OUT/filtered-src")

unpack() { # $1 = dir of .aar files, $2 = where to unpack, $3 = where the classes go
  local src=$1 dst=$2 classes=$3 aar name jar
  [ -d "$src" ] || return 0
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    rm -rf "$dst/$name"
    mkdir -p "$dst/$name"
    unzip -q -o "$aar" -d "$dst/$name"
    for jar in "$dst/$name/classes.jar" "$dst/$name"/libs/*.jar; do
      [ -f "$jar" ] || continue
      # unzip exits 11 when a jar has no META-INF/ to exclude
      unzip -q -o "$jar" -x 'META-INF/*' -d "$classes" || [ $? -eq 11 ]
    done
  done
}
unpack "$OUT/aar-files" "$OUT/aars" "$OUT/classes"
unpack "$OUT/aar-files-test" "$OUT/aars-test" "$OUT/aar-test-classes"

res_args=(-S "$BASE/src/main/res" -S "$BASE/stubs/res")
pkgs=(tv.belsario)
for d in "$OUT"/aars/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -A "$BASE/src/main/assets" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
{ set +x; } 2>/dev/null

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=co.cytero.videoapp
PROPS
