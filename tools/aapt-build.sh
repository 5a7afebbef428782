#!/usr/bin/env bash
# Links the app's res with the AARs' res through Debian's aapt (v1): writes the app's R, each library's R
# and target/aapt/resources.ap_ for Robolectric; unpacks the AARs' classes onto the class paths.
# Called by pom.xml at generate-sources: aapt-build.sh <basedir> <builddir> <package>
set -euo pipefail
base=$1; out=$2; pkg=$3
work=$out/aapt
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$work/aars" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
here=$(cd "$(dirname "$0")" && pwd)

res_args=()
: > "$work/libs.txt"
for kind in main test; do
  dest=$out/classes; [ "$kind" = test ] && dest=$out/test-classes
  IFS=: read -ra aars < "$work/aar-$kind.txt" || true
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$work/aars/$name
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      [ -d "$dir/res" ] && java "$here/ResCompat.java" "$dir/res"
      touch "$dir/.done"
    fi
    if [ ! -f "$dest/.aar-$name" ]; then
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 'module-info.class' '*/module-info.class'
      done
      touch "$dest/.aar-$name"
    fi
    if [ "$kind" = main ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$lib" ] && [ -s "$dir/R.txt" ] && echo "$lib $dir/R.txt" >> "$work/libs.txt"
    fi
  done
done

# framework resources newer than Debian's framework-res (API 29), at their real ids
if [ ! -f "$work/supplement.apk" ]; then
  java "$here/FrameworkSupplement.java" "$(cat "$work/android-all.txt")" "$fw" "$work/supplement"
  aapt package -f -x -M "$work/supplement/AndroidManifest.xml" -S "$work/supplement/res" \
    -F "$work/supplement.apk" > "$work/supplement.log" 2>&1 || { cat "$work/supplement.log"; exit 1; }
fi

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
if ! aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I "$fw" -I "$work/supplement.apk" --output-text-symbols "$work" \
    -J "$out/generated-sources/r" -F "$work/resources.ap_" > "$work/aapt.log" 2>&1; then
  grep -v 'ResourceType' "$work/aapt.log" | grep -v '^\s*$' | head -200
  exit 1
fi
grep -v 'ResourceType' "$work/aapt.log" | grep -iE 'error' | head -50 || true
java "$here/LibR.java" "$work/R.txt" "$work/libs.txt" "$out/generated-sources/r" "$pkg"
