#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved, puts their classes on the class path, compiles the app's
# resources with aapt into R classes, and writes Robolectric's build-system config.
set -euo pipefail
T=target
AND=$T/android
: "${ANDROID_PACKAGE:?}" "${ANDROID_FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
mkdir -p "$AND/aar" $T/classes $T/test-classes $T/generated-sources/aapt

unzip_to() { # zip dir [excludes...]
  local zip=$1 dir=$2; shift 2
  if command -v unzip >/dev/null; then unzip -qqo "$zip" -d "$dir" ${1:+-x "$@"} 2>/dev/null || true
  else (mkdir -p "$dir" && cd "$dir" && jar xf "$(realpath "$OLDPWD/$zip" 2>/dev/null || echo "$zip")"); fi
}

res_dirs=() packages=() seen_modules=""
while IFS= read -r line; do
  line=$(echo "$line" | awk "{print \$1}")
  case "$line" in *:aar:*) ;; *) continue ;; esac
  file=${line##*:}; [ -f "$file" ] || file=/${line#*:/}
  IFS=: read -r g a _ rest <<<"$line"
  scope=$(echo "$line" | awk -F: '{print $(NF-1)}')
  dir=$AND/aar/$g/$a
  if [ ! -f "$dir/.stamp" ] || [ "$file" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip_to "$file" "$dir" 'jni/*'
    # aapt v1 reads neither <id name=".."/> nor format on redefined android: attributes.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
    fi
    out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      tmp=$(mktemp -d); unzip_to "$jar" "$tmp"
      for m in "$tmp"/META-INF/*.kotlin_module; do
        [ -f "$m" ] || continue
        b=$(basename "$m")
        case " $seen_modules " in *" $out/$b "*) echo "duplicate $b" >&2; exit 1 ;; esac
        seen_modules="$seen_modules $out/$b"
      done
      cp -r "$tmp"/. "$out"/; rm -rf "$tmp"
    done
    touch "$dir/.stamp"
  fi
  if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done < "$AND/aars.txt"

if grep -q 'package=' src/main/AndroidManifest.xml; then cp src/main/AndroidManifest.xml "$AND/AndroidManifest.xml"
else sed "s#<manifest#<manifest package=\"$ANDROID_PACKAGE\"#" src/main/AndroidManifest.xml > "$AND/AndroidManifest.xml"; fi
extra=$(IFS=:; echo "${packages[*]}${ANDROID_EXTRA_R_PACKAGES:+:$ANDROID_EXTRA_R_PACKAGES}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/aapt/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$AND/AndroidManifest.xml" -I "$ANDROID_FRAMEWORK_RES" \
  -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  -J $T/generated-sources/aapt --extra-packages "$extra" -F "$AND/resources.ap_"

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(realpath "$AND/AndroidManifest.xml")
android_resource_apk=$(realpath "$AND/resources.ap_")
android_custom_package=$ANDROID_PACKAGE
PROPS
