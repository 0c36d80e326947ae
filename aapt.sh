#!/bin/bash
# Unzips each support library AAR's classes.jar into target/classes; makes and compiles R with Debian's aapt.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
res=() pkgs=com.pelnenix.bearing
for aar in target/dependency/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M AndroidManifest.xml -S res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -F target/resources.ap_
javac -nowarn -d target/classes $(find target/generated-sources/r -name R.java)
