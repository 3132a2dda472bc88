#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AARs that copy-dependencies fetched on
# the class path, and builds R and the resource table with Debian's aapt (v1).
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/tmp" "$T/android/assets"

# Unpack each AAR once: its classes go into target/classes (test AARs into target/test-classes).
if [ ! -f "$T/aar-x/.done" ]; then
  rm -rf "$T/aar-x"
  for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-x/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$name" in androidx.test*|*ui-test*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      rm -rf "$dir/jar" && mkdir "$dir/jar"
      unzip -q -o "$jar" -d "$dir/jar"
      # Several AARs ship the same kotlin_module name: give each a unique one.
      for m in "$dir"/jar/META-INF/*.kotlin_module; do
        [ -f "$m" ] && mv "$m" "$dir/jar/META-INF/$name-$(basename "$jar" .jar).kotlin_module"
      done
      cp -r "$dir/jar/." "$out/"
      rm -rf "$dir/jar"
    done
    # aapt v1 knows neither AAPT2's <id name=""/> nor android:lStar (API 31).
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>##g' {} +
    fi
  done
  touch "$T/aar-x/.done"
fi

res_args=() pkgs=()
for dir in "$T"/aar-x/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -f "$dir/AndroidManifest.xml" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res "${res_args[@]}" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_" --extra-packages "$extra"
# The project's own R classes are the given ones in src/main/java.
rm -rf "$T/generated-sources/r/com/talvalix"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/android/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/android/assets
android_custom_package=com.talvalix.learner
EOF
