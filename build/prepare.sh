#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class paths and makes R (and resources.ap_) with aapt.
set -e
T=target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
for a in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
    [ -d "${a%.aar}" ] || unzip -qo "$a" -d "${a%.aar}"
done
res_args=()
pkgs=com.privitor.app
for d in "$T"/aars/*/; do
    unzip -qo "$d/classes.jar" -d "$T/classes"
    if [ -d "$d/res" ]; then
        res_args+=(-S "$d/res")
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
for d in "$T"/test-aars/*/; do
    unzip -qo "$d/classes.jar" -d "$T/test-classes"
done
aapt package -f -m -J "$T/generated-sources/r" -M AndroidManifest.xml -S res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
    --extra-packages "$pkgs" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/AndroidManifest.xml
android_custom_package=com.privitor.qnzs
CONF
