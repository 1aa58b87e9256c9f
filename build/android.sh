#!/usr/bin/env bash
# Build step run by Maven (generate-sources) with the framework resources and the build folder:
# unpacks the Android libraries that maven-dependency-plugin copied to <build>/libs, makes R and <build>/resources.ap_ with aapt,
# writes Robolectric's test_config.properties and compiles the native stand-in from stubs/.
set -euo pipefail
framework_res="$1"
target=$2
libs=$target/libs
classes=$target/classes
test_classes=$libs/test-classes
gen=$target/generated-sources/r
mkdir -p "$classes" "$test_classes" "$gen" "$target/native"

res_args=()
packages=(com.app.framework.common.widget)
for aar in "$libs"/*.aar; do
    dir="$libs/aar/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # Robolectric's own AARs (androidx.test) belong on the test class path only.
    case "$(basename "$aar")" in androidx.*) out=$test_classes ;; *) out=$classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$out" = "$classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

# The pull-to-refresh apklib: sources compiled with the app's (build-helper), res given to aapt.
ptr=$libs/pulltorefresh
rm -rf "$ptr" && mkdir -p "$ptr" && unzip -qo "$libs"/*pulltorefresh*.apklib -d "$ptr"
# android.util.FloatMath, which these two use, is gone from the Android the app compiles against.
find "$ptr/src" -name 'PullToRefreshWebView*.java' -delete
res_args+=(-S "$ptr/res")
packages+=(com.handmark.pulltorefresh.library)

# The app ships no assets yet; an empty folder keeps aapt and Robolectric's settings alike.
assets=src/main/assets
[ -d "$assets" ] || { assets=$target/assets; mkdir -p "$assets"; }
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A "$assets" -I "$framework_res" -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

mkdir -p "$test_classes/com/android/tools"
cat > "$test_classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$(readlink -f "$assets")
android_custom_package=com.ralretec.health
EOF

java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libparser-air.so" stubs/native/parser-air.c
