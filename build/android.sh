#!/usr/bin/env bash
# Build step run by Maven in generate-sources (pom.xml, antrun):
# unpacks each AAR that Maven copied into $out/aars, puts its classes (and any jars it carries) into
# $out/classes, and makes the R classes and the resource apk that Robolectric reads with Debian's aapt,
# from src/main/res and each AAR's res.
set -euo pipefail
base=$1 out=$2 framework=$3 packages=$4
cd "$base"
mkdir -p "$out/classes" "$out/aar" "$out/generated-sources/r"
resdirs=() extra=$packages
for aar in "$out"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir=$out/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out/classes" -x "META-INF/*" >/dev/null 2>&1 || true
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    extra=$extra:$pkg
    # the support library's resources are the same as androidx's under older formats: its R comes from androidx's
    case $pkg in android.support.*|android.arch.*) ;; *) resdirs+=(-S "$dir/res") ;; esac
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  -I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"
