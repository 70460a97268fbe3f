#!/usr/bin/env bash
# Unpacks the AARs onto the class path and makes R and the resource table with Debian's aapt.
# Usage: bash build/resources.sh <target dir> <manifest package>
set -euo pipefail
target=$1
pkg=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar-unpacked
classes=$target/classes
testclasses=$target/test-aar-classes
mkdir -p "$unpacked" "$classes" "$testclasses" "$target/generated-sources/r"

unpack() { # aar, class output dir
  local aar=$1 out=$2 dir=$unpacked/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt v1 takes no <id> tags in values
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  return 0
}

res_args=(-S "$base/src/main/res")
extra=com.at.weather
for aar in "$target"/aars/*.aar; do
  unpack "$aar" "$classes"
  dir=$unpacked/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && extra="$extra:$p"
  fi
done
for aar in "$target"/aars-test/*.aar; do
  [ -f "$target/aars/$(basename "$aar")" ] || unpack "$aar" "$testclasses"
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --custom-package "$pkg" --extra-packages "$extra"
