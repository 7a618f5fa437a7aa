#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that Maven copied to target/aar-files: their
# classes go into target/classes (androidx.test's into target/test-classes), and aapt compiles the
# app's resources with theirs into R classes (target/generated-sources/r) and target/resources.ap_,
# which Robolectric loads. Needs Debian's aapt, android-framework-res and unzip.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
for f in $t/aar-files/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  out=$t/classes
  case "$d" in $t/aar/androidx.test*) out=$t/test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -A src/main/assets -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
