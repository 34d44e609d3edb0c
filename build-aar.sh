#!/usr/bin/env bash
# Run by Maven at initialize: unpacks the AARs that maven-dependency-plugin copied, puts their jars
# where addjars-maven-plugin adds them to the class path, and has Debian's aapt make R (for this
# package and every AAR's) and the compiled resources that Robolectric reads.
set -euo pipefail
shopt -s nullglob
t=target
rm -rf $t/aar $t/aar-jars
mkdir -p $t/aar $t/aar-jars $t/generated-sources/r $t/aapt
res=(-S src/main/res)
packages=()
for aar in $t/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        cp "$jar" "$t/aar-jars/$name-$(basename "$jar")"
    done
    if [ -d "$dir/res" ]; then
        # Debian's aapt rejects <id name="x"/>.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/r -F $t/aapt/resources.ap_
