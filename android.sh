#!/bin/bash
# Android build step of an app module (run by exec-maven-plugin in the module folder):
# unpacks the AARs that maven-dependency-plugin copied to target/aar-files, puts their classes
# on the class path (target/classes) and makes R and target/resources.ap_ with aapt.
# $1: R packages the code imports besides the manifest's and the AARs' own (colon-separated).
set -e
[ -f src/main/AndroidManifest.xml ] || exit 0
mkdir -p target/aar target/classes target/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in target/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  dir=target/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d target/classes -x 'META-INF/MANIFEST.MF' 'module-info.class'
    done
    # aapt reads the API 29 framework res: leave out folders for newer platforms (but their
    # layouts, which Glance needs and which use only known attributes) and android:lStar, and
    # write aapt2's <id/> tags the old way
    [ -d "$dir/res" ] && find "$dir"/res -maxdepth 1 -name "*-v[3-9][0-9]*" ! -name "layout-*" -exec rm -rf {} +
    grep -rlE '<id name=|android:lStar' "$dir/res" 2>/dev/null | xargs -r sed -i -e '/android:lStar/d' \
      -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g'
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}${1:+:$1}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  ${extra:+--extra-packages "$extra"} -F target/resources.ap_
