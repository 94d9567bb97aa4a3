#!/usr/bin/env bash
# Prepares AAR dependencies for a plain Maven build and runs Debian's aapt (v1).
#  1. unzips each AAR copied by maven-dependency-plugin into AAR_DIR/x/<name>/
#  2. unzips classes.jar + libs/*.jar of main-scope AARs into CLASSES_DIR (target/classes),
#     and of test-only AARs into TEST_CLASSES_DIR (target/test-classes)
#  3. aapt package: app res + every AAR res dir (app first = highest priority),
#     R.java for the app package, the extra packages given, and every AAR package with an R.txt
# usage: aar-prepare.sh AAR_DIR CLASSES_DIR TEST_CLASSES_DIR MANIFEST APP_RES R_OUT AP_OUT [extra pkg...]
set -euo pipefail
aardir=$1; classes=$2; testclasses=$3; manifest=$4; appres=$5; rout=$6; apout=$7; shift 7

AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in "$AAPT" unzip; do
  command -v "$tool" >/dev/null 2>&1 || { echo "aar-prepare.sh: '$tool' missing (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "aar-prepare.sh: $FRAMEWORK missing (apt-get install -y android-framework-res)" >&2; exit 1; }

mkdir -p "$classes" "$testclasses" "$aardir/x"

explode() { # aar -> AAR_DIR/x/<name>, only when the aar is newer than the stamp
  local aar=$1 name dest
  name=$(basename "$aar" .aar); dest="$aardir/x/$name"
  if [ ! -f "$dest/.stamp" ] || [ "$aar" -nt "$dest/.stamp" ]; then
    rm -rf "$dest"; mkdir -p "$dest"
    unzip -qo "$aar" -d "$dest"
    touch "$dest/.stamp"
  fi
}
unjar_into() { # exploded AAR dir -> classes dir
  local d=$1 out=$2 j
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  return 0
}

shopt -s nullglob
extra=("$@")
resargs=(-S "$appres")
for aar in "$aardir"/main/*.aar; do
  explode "$aar"
  d="$aardir/x/$(basename "$aar" .aar)"
  unjar_into "$d" "$classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resargs+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && extra+=("$pkg")
  fi
done
for aar in "$aardir"/all/*.aar; do
  [ -f "$aardir/main/$(basename "$aar")" ] && continue   # already in target/classes
  explode "$aar"
  unjar_into "$aardir/x/$(basename "$aar" .aar)" "$testclasses"
done

pkglist=$(printf '%s\n' "${extra[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)
mkdir -p "$rout" "$(dirname "$apout")"
echo "aapt: ${#resargs[@]} -S args; extra packages: $pkglist"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$manifest" -I "$FRAMEWORK" \
  "${resargs[@]}" \
  ${pkglist:+--extra-packages "$pkglist"} \
  -J "$rout" -F "$apout"
