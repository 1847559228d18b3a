#!/usr/bin/env bash
# Run by Maven (maven-antrun-plugin, phase generate-sources) after maven-dependency-plugin has copied
# the AARs to <target>/aar/main/*.aar and <target>/aar/test/*.aar. It
#   1. unpacks each AAR to <target>/aar/<scope>/<name>/ (classes.jar, libs/*.jar, res/, manifest, R.txt),
#   2. unzips the classes of main AARs into <target>/classes and of test AARs into <target>/test-classes
#      (Maven puts no .aar on a class path; both dirs are on the kotlinc/javac/surefire class paths),
#   3. runs aapt over src/main/res + every main AAR's res/: R.java for the app and, with the same ids,
#      for each AAR package that has resources (--extra-packages), and the resources apk
#      <target>/resources.ap_ that Robolectric loads (binary resources mode).
# usage: prepare-android.sh <target-dir> <AndroidManifest.xml> <res-dir> <framework-res (apk or android-all jar)>
set -euo pipefail
target=$1 manifest=$2 res=$3 framework=$4
aar=$target/aar
unzip_ok() { unzip "$@" || [ $? -eq 11 ]; }   # 11 = some listed member not in the archive
for scope in main test; do
  dest=$target/classes; [ "$scope" = test ] && dest=$target/test-classes
  mkdir -p "$dest"
  for f in "$aar/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    rm -rf "$d"; mkdir -p "$d"
    unzip_ok -qo "$f" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null
    # aapt (v1) knows no <id name="x"/> shorthand (an aapt2 form): rewrite it as <item type="id">
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item name="\1" type="id"/>|g' {} +
      # Debian's framework-res (API 29) has no android:lStar, which androidx.core declares in a styleable
      find "$d/res" -path '*/values*/*.xml' -exec sed -i '/name="android:lStar"/d' {} +
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      unzip -qo "$j" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' -d "$dest" 2>/dev/null
    done
  done
done
# aapt: the app's res first (it wins), then every main AAR that has a res/ dir
args=(); pkgs=()
for d in "$aar"/main/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -S "$res" "${args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
echo "prepare-android: $(ls "$aar"/main/*.aar | wc -l) main AARs, $(ls "$aar"/test/*.aar 2>/dev/null | wc -l) test AARs, R classes for the app + ${#pkgs[@]} AAR packages"
