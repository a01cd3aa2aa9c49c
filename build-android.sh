#!/usr/bin/env bash
# Android step of the build (called by pom.xml at generate-sources):
# 1. unpacks the AARs that Maven copied to target/aar-files: their classes go into target/classes
#    (the test-only ones into target/test-classes), their res/ into the aapt run;
# 2. Debian's aapt links src/main/res (and stubs/res) with those res/ against framework-res, writes
#    R.java for the app's packages and the AARs' packages into target/generated-sources/r, and packs
#    the resource apk that Robolectric loads (target/classes/resources.ap_);
# 3. compiles those R classes into target/classes, so that the staged excludes never hide them;
# 4. builds the stand-in native libraries (stubs/native/*.c, one library each) into target/native
#    with gcc and the JDK's JNI headers; tests and the start load them from there (java.library.path).
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
PKGS=com.taobao.qui:com.alibaba.rainbow.commonui:com.alibaba.sdk.android:com.alibaba.sdk.android.feedback:com.alibaba.sdk.android.support:com.alibaba.security.biometrics.facelivenesssdk:com.aliyun.log:com.alibaba.openim.core:android.alibaba.com.aspectj:com.alibaba.android.rainbow_infrastructure:com.alibaba.mobileim:org.android.agoo.huawei
res=(-S src/main/res)
[ -d stubs/res ] && res+=(-S stubs/res)
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
unpack() { # aar file, classes dir
  local d="$T/aar/$(basename "$1" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$1")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$2" && jar xf "$j"); done
    rm -rf "$2/META-INF"
    # Debian's aapt (v1) knows <item type="id">, not the <id> tag that newer AARs write
    [ -d "$d/res/values" ] && sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' "$d"/res/values/*.xml
  fi
  echo "$d"
}
for f in "$T"/aar-files/main/*.aar; do
  d=$(unpack "$f" "$T/classes")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done
for f in "$T"/aar-files/test/*.aar; do
  [ -f "$T/aar-files/main/$(basename "$f")" ] || unpack "$f" "$T/test-classes" >/dev/null
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$PKGS" -F "$T/classes/resources.ap_"
find "$T/generated-sources/r" -name R.java > "$T/r-sources.txt"
# Resource ids are constants that javac inlines: when they change, everything is compiled anew.
sum=$(md5sum < "$T/generated-sources/r/com/alibaba/android/luffy/R.java")
[ "$sum" = "$(cat "$T/r.md5" 2>/dev/null)" ] || rm -rf "$T/maven-status"
echo "$sum" > "$T/r.md5"
javac -nowarn -d "$T/classes" @"$T/r-sources.txt"
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$T/native"
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  so="$T/native/lib$(basename "$c" .c).so"
  [ "$so" -nt "$c" ] || gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$so" "$c"
done
