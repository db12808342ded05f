#!/bin/bash
# Run by Maven at generate-sources: puts each AAR's classes on the class path, makes the R classes
# and the resource APK with Debian's aapt, writes Robolectric's test_config.properties, and builds
# the native stand-in libglobaltv.so.
set -euo pipefail
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/native" "$T/test-classes/com/android/tools"

RES_ARGS=()
PACKAGES=(com.garnonix com.peldarel.scanning.library)
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-x/$name"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ]; then
        # Debian's aapt reads no <id name="x"/> tag in values files.
        find "$dir/res" -name '*.xml' -path '*values*' -exec \
            sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' {} +
        RES_ARGS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
[ -d src/main/res ] && RES_ARGS=(-S src/main/res "${RES_ARGS[@]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" \
    "${ASSETS[@]}" -I "$FRAMEWORK" -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.android.vod.hd
PROPS

JAVA_INC="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")/include"
gcc -shared -fPIC -I"$JAVA_INC" -I"$JAVA_INC/linux" -o "$T/native/libglobaltv.so" stubs/native/globaltv.c

# The HTTPS stand-ins' certificate, for every name in stubs/hosts (standin.StandIns serves it; surefire trusts it
# through javax.net.ssl.trustStore). Made again only when stubs/hosts changes.
if [ stubs/hosts -nt "$T/stubs/truststore.p12" ]; then
    rm -rf "$T/stubs" && mkdir -p "$T/stubs"
    SAN=$(sed 's/#.*//' stubs/hosts | awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}')
    keytool -genkeypair -alias stand-ins -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-ins -ext "SAN=$SAN" \
        -keystore "$T/stubs/stand-ins.p12" -storetype PKCS12 -storepass changeit
    keytool -exportcert -alias stand-ins -keystore "$T/stubs/stand-ins.p12" -storepass changeit -file "$T/stubs/stand-ins.crt"
    keytool -importcert -noprompt -alias stand-ins -file "$T/stubs/stand-ins.crt" \
        -keystore "$T/stubs/truststore.p12" -storetype PKCS12 -storepass changeit
fi
