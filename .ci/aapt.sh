#!/bin/sh
# Unpacks the aar libraries into target/classes and runs aapt once over the app's
# and the libraries' resources, writing the R classes and target/resources.ap_.
set -e
frameworkres="$1"
out=target
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aar-res"
resdirs=""
packages=""
for aar in "$out"/aar/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$out/aar-res/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$out/classes"
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    resdirs="$resdirs -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="${packages:+$packages:}$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $resdirs \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) -I "$frameworkres" ${packages:+--extra-packages $packages} \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
