#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after
# dependency:copy-dependencies put every .aar under target/aar/<scope>/.
#  1. unpacks each AAR; its classes.jar (+ libs/*.jar) go into target/classes
#     (compile/runtime scope) or target/test-classes (test scope)
#  2. compiles app + AAR resources with Debian's aapt into target/resources.ap_
#     and writes R.java for the app and for every AAR package that has an R.txt
#  3. writes com/android/tools/test_config.properties for Robolectric
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
cd "${1:?basedir}"
AAPT="${AAPT:-aapt}"
FW="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
APP_PKG="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)"
T="$PWD/target"
U="$T/aar/unpacked"
GEN="$T/generated-sources/aapt"
SYM="$T/aapt-symbols"
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
if command -v unzip >/dev/null; then x() { unzip -qo "$1" -d "$2"; }
else x() { (cd "$2" && "${JAR_TOOL:-jar}" xf "$1"); }; fi   # slower: one JVM per archive

rm -rf "$U" "$GEN" "$SYM"
mkdir -p "$U" "$GEN" "$SYM" "$T/classes" "$T/test-classes/com/android/tools"

res_dirs=()
libs=()   # "package<TAB>R.txt" of libraries whose code uses their own R class
unpack() { # $1 = aar file, $2 = where its classes go
  local d="$U/$(basename "$1" .aar)"
  mkdir -p "$d"
  x "$1" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$2"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax that aapt 1 rejects:
    #  <id name="x"/>                                  -> <item type="id" name="x"/>
    #  <attr format="f" name="android:x"/> in styleable -> <attr name="android:x"/>
    #  <dimen name="x">30%</dimen>                     -> <item type="dimen" format="fraction" ...>
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
      s{<id(\s+name="[^"]*")\s*/>}{<item type="id"$1/>}g;
      s{<id(\s+name="[^"]*")\s*>\s*</id>}{<item type="id"$1/>}g;
      s{<attr\s+format="[^"]*"\s+name="(android:[^"]*)"}{<attr name="$1"}g;
      s{<attr\s+name="(android:[^"]*)"\s+format="[^"]*"}{<attr name="$1"}g;
      s{<dimen(\s+name="[^"]*")\s*>\s*(-?[0-9.]+%p?)\s*</dimen>}{<item$1 type="dimen" format="fraction">$2</item>}g;
    ' {} +
    #  qualifiers for API 30+ need a newer framework-res than Debian's (API 29): drop them
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    #  "@id/x" used before "@+id/x" in the same file -> "@+id/x"
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
    res_dirs+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    libs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)	$d/R.txt")
  fi
}
shopt -s nullglob
for a in "$T"/aar/compile/*.aar "$T"/aar/runtime/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar/test/*.aar; do unpack "$a" "$T/test-classes"; done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
# first -S wins; the others are overlays (--auto-add-overlay lets them add new names)
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  -I "$FW" \
  -J "$GEN" --output-text-symbols "$SYM" \
  -F "$T/resources.ap_"

# R.java for each library package: only the symbols of its own R.txt, with the app's final ids
# (what aapt --extra-packages does, minus ~60 MB of duplicated fields)
for entry in "${libs[@]}"; do
  pkg="${entry%%	*}"; rtxt="${entry#*	}"
  [ "$pkg" = "$APP_PKG" ] && continue
  out="$GEN/${pkg//.//}/R.java"
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
    { k = $2 " " $3
      if (!(k in val) || seen[k]++) next
      t = $2; if (!(t in body)) order[++n] = t
      v = val[k]; if ($1 == "int[]") gsub(/ /, "", v)
      body[t] = body[t] "    public static final " $1 " " $3 " = " v ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' "$SYM/R.txt" "$rtxt" > "$out"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
