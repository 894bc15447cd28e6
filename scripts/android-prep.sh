#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Run by exec-maven-plugin in
# generate-sources, after maven-dependency-plugin copied every AAR to
# target/aar/main (compile+runtime scope) and target/aar/test (test-only scope).
#
#  1. unzip each AAR, then its classes.jar and libs/*.jar into target/classes
#     (main AARs) or target/test-classes (test-only AARs): Maven puts no AAR on
#     a class path, but its output folders are on every class path.
#  2. make the AAR resources readable for Debian's aapt 1 (it predates aapt2):
#     <id name="x"/> -> <item type="id" name="x"/>, and drop references to
#     android attributes that the API 29 framework-res.apk lacks (android:lStar).
#  3. aapt: one resource table for the app and every AAR (--auto-add-overlay),
#     written as target/android/resources.ap_ (loaded by Robolectric) and as
#     the app's R.java + R.txt.
#  4. an R class for each library package that ships a non-empty R.txt, with
#     the ids of that table (as AGP does), so library code that reads its own
#     R (e.g. R.id.view_tree_lifecycle_owner) finds ids that exist at run time.
#  5. BuildConfig.java, and com/android/tools/test_config.properties, which
#     tells Robolectric where the manifest, resources.ap_ and assets are.
#  6. target/src-main: the sources that are compiled, a copy of src/main/java
#     without the files listed in not-yet-compiling.txt and without the
#     committed Room *_Impl.java (Room's processor makes those anew).
#
# usage: android-prep.sh <basedir> <app package> <version code> <version name> <debug true|false>
set -euo pipefail
BASE=${1:?basedir}; APP_PKG=${2:?package}; VCODE=${3:-1}; VNAME=${4:-1.0}; DEBUG=${5:-true}
T="$BASE/target"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

OUT="$T/android"                       # work folder
GEN="$T/generated-sources/android"     # R.java (app + libraries), BuildConfig.java
GEN_TEST="$T/generated-test-sources/android"  # R.java of test-only libraries
rm -rf "$OUT" "$GEN" "$GEN_TEST"
mkdir -p "$OUT/aar" "$GEN" "$GEN_TEST" "$T/classes" "$T/test-classes/com/android/tools"

# ---- 1. unpack AARs, put their classes on the class path --------------------
declare -a MAIN_DIRS=() TEST_DIRS=()
for scope in main test; do
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d="$OUT/aar/$scope/$name"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    if [ "$scope" = main ]; then MAIN_DIRS+=("$d"); dest="$T/classes"; else TEST_DIRS+=("$d"); dest="$T/test-classes"; fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      # -o: AARs of one library family share some META-INF files; the classes never clash
      unzip -qo "$j" -d "$dest"
    done
  done
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF" "$T/classes/module-info.class"
echo "android-prep: ${#MAIN_DIRS[@]} main AARs -> target/classes, ${#TEST_DIRS[@]} test AARs -> target/test-classes"
# A class in two AARs means two versions of one library slipped into the graph (e.g. an old
# pre-KMP lifecycle-runtime AAR next to lifecycle-runtime-android): the last unzip wins. Pin it.
dups=$(for d in "${MAIN_DIRS[@]}" "${TEST_DIRS[@]}"; do
         for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] || continue; { unzip -Z1 "$j" | grep '\.class$' || true; } | sed "s|\$| $(basename "$d")|"; done
       done | awk '{n[$1]++; w[$1]=w[$1]" "$2} END {for (c in n) if (n[c]>1) print w[c]}' | sort | uniq -c | sort -rn)
if [ -n "$dups" ]; then
  echo "android-prep: WARNING: classes found in more than one AAR (count, AARs) - pin one version:" >&2
  echo "$dups" | head -20 >&2
  [ "${ANDROID_PREP_STRICT:-0}" = 1 ] && exit 1
fi

# ---- 2. make AAR resources digestible for aapt 1 ------------------------------
fw_attrs="$OUT/framework-attrs.txt"
"$AAPT" dump resources "$FRAMEWORK_RES" 2>/dev/null \
  | sed -nE 's/.*spec resource 0x01[0-9a-f]{6} android:attr\/([A-Za-z0-9_]+):.*/\1/p' | sort -u > "$fw_attrs"
RES_ARGS=()
for d in "${MAIN_DIRS[@]}" "${TEST_DIRS[@]}"; do
  [ -d "$d/res" ] || continue
  [ -n "$(find "$d/res" -type f -print -quit)" ] || continue
  # aapt2-only short form of an id
  { grep -rlE '<id name=' "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g'
  # android attrs newer than API 29 (today only android:lStar, API 31, in androidx.core)
  for a in $({ grep -rhoE 'name="android:[A-Za-z0-9_]+"' "$d/res" || true; } | sed -E 's/name="android:([^"]+)"/\1/' | sort -u | comm -23 - "$fw_attrs"); do
    echo "android-prep: $(basename "$d"): dropping android:$a (not in $(basename "$FRAMEWORK_RES"))"
    { grep -rl "android:$a\"" "$d/res" || true; } | xargs -r sed -i -E "/<attr name=\"android:$a\"[[:space:]]*\/>/d; /<item name=\"android:$a\">.*<\/item>/d"
  done
  RES_ARGS+=(-S "$d/res")
done

# ---- manifest used for aapt and Robolectric ------------------------------------
# No manifest merger: library providers/services are NOT registered (MlKitInitProvider,
# androidx.startup would run at app start). Only ComponentActivity from ui-test-manifest
# is added, so createComposeRule() works.
MANIFEST="$OUT/AndroidManifest.xml"
sed "s/\${applicationId}/$APP_PKG/g" "$BASE/src/main/AndroidManifest.xml" > "$MANIFEST"
if ls "$T/aar/test"/*ui-test-manifest*.aar >/dev/null 2>&1 && ! grep -q 'androidx.activity.ComponentActivity' "$MANIFEST"; then
  sed -i 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" android:theme="@android:style/Theme.Material.Light.NoActionBar"/>\n    </application>#' "$MANIFEST"
fi

# ---- 3. aapt: resources.ap_, app R.java, R.txt --------------------------------
APP_RES=(); [ -d "$BASE/src/main/res" ] && APP_RES=(-S "$BASE/src/main/res")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${APP_RES[@]}" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" -J "$GEN" --output-text-symbols "$OUT" -F "$OUT/resources.ap_"
echo "android-prep: aapt linked $(( ${#RES_ARGS[@]} / 2 )) AAR res folders -> target/android/resources.ap_"

# ---- 4. R classes of library packages (only the symbols each library declares) --
pkg_of() { sed -nE 's/.*package="([^"]+)".*/\1/p' "$1/AndroidManifest.xml" | head -1; }
gen_lib_r() {  # $1 package, $2 output root, rest: R.txt files of that package
  local pkg=$1 root=$2; shift 2
  local f="$root/${pkg//.//}/R.java"; mkdir -p "$(dirname "$f")"
  awk -v pkg="$pkg" '
    FNR==NR { v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v); app[$2" "$3]=v; jt[$2" "$3]=$1; next }
    { key=$2" "$3
      if (!(key in app)) {                     # e.g. ColorStateListItem_android_lStar, dropped above
        alias=$3; sub(/_android_/,"_",alias)
        if ($2=="styleable" && ($2" "alias) in app) { app[key]=app[$2" "alias]; jt[key]=jt[$2" "alias] }
        else { skipped++; next }   # a symbol of an older version of a dependency (e.g. appcompat 1.2 in biometric 1.1)
      }
      if (seen[key]++) next
      if (!($2 in types)) { types[$2]=1; order[++n]=$2 }
      body[$2]=body[$2] "    public static final " jt[key] " " $3 " = " app[key] ";\n" }
    END { print "// generated by scripts/android-prep.sh from the AAR R.txt files and aapt'"'"'s R.txt"
          print "package " pkg ";\n\npublic final class R {\n  private R() {}"
          for (i=1;i<=n;i++) printf("  public static final class %s {\n    private %s() {}\n%s  }\n", order[i], order[i], body[order[i]])
          print "}"
          if (skipped) printf("android-prep: %s: %d symbols of its R.txt are not in the resource table (older dependency versions), left out\n", pkg, skipped) > "/dev/stderr" }' "$OUT/R.txt" "$@" > "$f"
}
declare -A LIB_RTXT=() LIB_SCOPE=()
for d in "${MAIN_DIRS[@]}" "${TEST_DIRS[@]}"; do
  [ -s "$d/R.txt" ] || continue
  p=$(pkg_of "$d"); [ -n "$p" ] && [ "$p" != "$APP_PKG" ] || continue
  LIB_RTXT[$p]="${LIB_RTXT[$p]:-} $d/R.txt"
  case "$d" in "$OUT/aar/main/"*) LIB_SCOPE[$p]=main ;; *) LIB_SCOPE[$p]=${LIB_SCOPE[$p]:-test} ;; esac
done
for p in "${!LIB_RTXT[@]}"; do
  root="$GEN"; [ "${LIB_SCOPE[$p]}" = test ] && root="$GEN_TEST"
  # shellcheck disable=SC2086
  gen_lib_r "$p" "$root" ${LIB_RTXT[$p]}
done
echo "android-prep: R classes for $APP_PKG and ${#LIB_RTXT[@]} library packages"

# ---- 5. BuildConfig + Robolectric's test_config.properties -----------------------
mkdir -p "$GEN/${APP_PKG//.//}"
cat > "$GEN/${APP_PKG//.//}/BuildConfig.java" <<JAVA
// generated by scripts/android-prep.sh
package $APP_PKG;

public final class BuildConfig {
  public static final boolean DEBUG = $DEBUG;
  public static final String APPLICATION_ID = "$APP_PKG";
  public static final String BUILD_TYPE = "$( [ "$DEBUG" = true ] && echo debug || echo release )";
  public static final int VERSION_CODE = $VCODE;
  public static final String VERSION_NAME = "$VNAME";
}
JAVA
mkdir -p "$OUT/assets"; [ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$OUT/assets/"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
# generated by scripts/android-prep.sh; read by Robolectric (binary resources mode)
android_merged_manifest=$MANIFEST
android_merged_assets=$OUT/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS

# ---- 6. the compiled copy of src/main/java ------------------------------------------
SRC="$T/src-main"
# classes of an earlier compile (a file since listed or deleted) must not resolve names for this one
rm -rf "$T/classes/${APP_PKG//.//}"
rm -rf "$SRC"; mkdir -p "$SRC"; cp -r "$BASE/src/main/java/." "$SRC/"
find "$SRC" -name '*_Impl.java' -delete
n=0
if [ -f "$BASE/not-yet-compiling.txt" ]; then
  while IFS= read -r f; do
    case "$f" in ''|'#'*) continue ;; esac
    rm -f "$SRC/$f"; n=$((n+1))
  done < "$BASE/not-yet-compiling.txt"
fi
echo "android-prep: target/src-main = src/main/java less $n files of not-yet-compiling.txt and the *_Impl.java"
