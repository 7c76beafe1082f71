#!/bin/bash
# Android build steps that Maven has no plugin for (runs in generate-sources, after
# maven-dependency-plugin copied the AAR files to target/aar/{main,test}/):
#  0. link the module's files of src/main/java (build-tools/sources.txt) and stubs/ into target/src
#  1. unpack each AAR (classes.jar, libs/*.jar, res/, AndroidManifest.xml) to target/aar/<scope>/<name>/
#  2. unzip classes.jar + libs/*.jar of main AARs into target/classes, of test-only AARs into
#     target/test-classes: both directories are on kotlinc's, javac's and surefire's class path
#  3. aapt (Debian's, v1): R.java for the app package, every AAR package and those in <module>/extra-packages (same ids, into
#     target/generated-sources/r) and target/resources.ap_ (compiled resources of app + AARs)
#  4. com/android/tools/test_config.properties (in target/test-classes) pointing Robolectric at them
# usage: android-prep.sh <project.basedir> <project.build.directory> <aapt -I: framework-res.apk> <module>
set -euo pipefail
base=$1; build=$2; include=$3; module=$4
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
root=$(cd "$(dirname "$0")/.." && pwd)
# 0. sources: the first line of sources.txt whose pattern matches a file decides where it goes
kinds=(); pats=()
while read -r kind pat _; do
  case $kind in ''|'#'*) continue;; esac
  kinds+=("$kind"); pats+=("$pat")
done < "$root/build-tools/sources.txt"
rm -rf "$build/src"; mkdir -p "$build/src"
n=0
while IFS= read -r f; do
  kind=
  for i in "${!pats[@]}"; do
    # shellcheck disable=SC2053
    if [[ $f == ${pats[$i]} ]]; then kind=${kinds[$i]}; break; fi
  done
  [ -n "$kind" ] || { echo "build-tools/sources.txt: no line for $f" >&2; exit 1; }
  if [ "$kind" = "$module" ] || [ "$kind" = both ]; then
    mkdir -p "$build/src/$(dirname "$f")"; ln -s "$root/src/main/java/$f" "$build/src/$f"; n=$((n+1))
  fi
done < <(cd "$root/src/main/java" && find . -type f | sed 's|^\./||' | sort)
# stand-ins for outside code and devices (stubs/, README) go into both apps
[ ! -d "$root/stubs" ] || cp -rs "$root/stubs/." "$build/src/"
echo "android-prep: $n files of src/main/java for $module"
classes=$build/classes; testclasses=$build/test-classes
mkdir -p "$classes" "$testclasses" "$build/assets"
# the module's assets (aapt also packs them into resources.ap_, where Robolectric reads them)
[ ! -d "$base/src/main/assets" ] || cp -r "$base/src/main/assets/." "$build/assets/"
stamp=$build/aar/.unpacked
if [ ! -f "$stamp" ] || [ -n "$(find "$build/aar" -name '*.aar' -newer "$stamp" | head -1)" ]; then
  for scope in main test; do
    dest=$classes; [ $scope = test ] && dest=$testclasses
    for aar in "$build"/aar/$scope/*.aar; do
      [ -e "$aar" ] || continue
      d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
      (cd "$d" && unzip -q -o "$aar" classes.jar 'libs/*' 'res/*' AndroidManifest.xml R.txt 2>/dev/null || true)
      # aapt v1 does not know aapt2's <id name="x"/> shorthand, nor API 31's android:lStar
      [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -e '/<attr name="android:lStar"\s*\/>/d' -e 's|<id name=\("[^"]*"\)\s*/>|<item type="id" name=\1/>|g' -e 's|<id name=\("[^"]*"\)>\([^<]*\)</id>|<item type="id" name=\1>\2</item>|g' {} +
      # Debian's framework-res.apk is API 29: drop what the AARs have for API 30 and later
      [ -d "$d/res" ] && find "$d/res" -maxdepth 1 -type d -regex '.*-v3[0-9]\(-.*\)?' -exec rm -rf {} +
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$j" ] && unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' -d "$dest"
      done
    done
  done
  touch "$stamp"
fi
# resources
gen=$build/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
args=(); pkgs=()
for d in "$build"/aar/main/*/ "$build"/aar/test/*/; do
  [ -d "$d/res" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  args+=(-S "$d/res")
  case " ${pkgs[*]:-} " in *" $pkg "*) ;; *) pkgs+=("$pkg");; esac
done
# packages of the module's own code that use its R under their name (one a line in <module>/extra-packages)
[ ! -f "$base/extra-packages" ] || while read -r pkg; do [ -z "$pkg" ] || pkgs+=("$pkg"); done < "$base/extra-packages"
extra=$(IFS=:; echo "${pkgs[*]:-}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  -I "$include" -J "$gen" ${extra:+--extra-packages "$extra"} -F "$build/resources.ap_" \
  $([ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets")
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
mkdir -p "$testclasses/com/android/tools"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_merged_assets=$build/assets
android_custom_package=$app_pkg
PROPS
echo "android-prep: ${#args[@]} AAR res dirs (/2), R for ${#pkgs[@]} AAR packages + $app_pkg, aapt -I $include"
