#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that the dependency plugin copied into
# target/aars (their classes into target/classes, the test ones' into target/test-classes), then
# runs Debian's aapt once for the app and every AAR's resources, giving R and the resource apk
# that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p "$out/unpacked" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res_args=(-S src/main/res)
packages=()
for kind in main test; do
    classes="$out/classes"
    [ "$kind" = test ] && classes="$out/test-classes"
    for aar in "$out/aars/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$out/unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
        if [ "$kind" = main ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
    --extra-packages "$extra" -F "$out/resources.ap_"
