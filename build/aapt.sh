#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) after the AARs are copied to one folder. Unpacks
# each AAR (a zip of classes.jar, res/ and AndroidManifest.xml) to a folder of its own and puts
# its classes on the classpaths (target/classes). Runs Debian's aapt over the app's resources and
# every AAR's to make the app's R and each AAR's own R with one set of ids, and the resource
# package that Robolectric reads through com/android/tools/test_config.properties.
# Arguments: src/main, the folder of the AARs, target.
set -euo pipefail
main=$1 aars=$2 target=$3
res=(-S "$main/res")
packages=()
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for file in "$aars"/*.aar; do
    aar=${file%.aar}/
    mkdir -p "$aar"
    (cd "$aar" && jar xf "$file")
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$target/classes" && jar xf "$jar"); fi
    done
    if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    if [ -n "$package" ]; then packages+=("$package"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M "$main/AndroidManifest.xml" "${res[@]}" --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_custom_package=com.example.mecanum_robot
PROPERTIES
