#!/usr/bin/env bash
# Build step (generate-sources): unpacks the support library AARs that Maven copied to
# target/aar, puts their classes on the class paths, makes R for the app and every library
# package with one aapt run (target/resources.ap_ for Robolectric), and makes the TLS
# keystore that the backend stand-in serves and the JVMs trust.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: aar folder, $2: class output folder
    mkdir -p "$T/aar/unpacked" "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$T/aar/unpacked/$(basename "$aar" .aar)"
        [ -d "$dir" ] && continue
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] || continue
            unzip -q -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
        done
    done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

res=() packages=()
for aar in "$T"/aar/main/*.aar; do
    dir="$T/aar/unpacked/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

[ -f "$T/standin.p12" ] || keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=www.googleapis.com -ext SAN=dns:www.googleapis.com,dns:quiz-backend.example \
    -storetype PKCS12 -keystore "$T/standin.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
