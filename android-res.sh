#!/bin/sh
# Unpacks the AARs' classes into target/classes, links src/main/res with the AARs' res through Debian's aapt
# (against API 29 framework-res), writes the app's R and each library's R, and Robolectric's resource config.
set -eu
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools

unpack() { # unpack <dir-with-aars> <class-output-dir>
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
      for f in "$d"/res/values*/*.xml; do
        if [ -e "$f" ]; then sed -i -e 's|<id \(name="[^"]*"\) */>|<item type="id" \1/>|g' \
          -e 's|<attr format="[^"]*" \(name="android:[^"]*"\)|<attr \1|g' \
          -e 's|<attr \(name="android:[^"]*"\) format="[^"]*"|<attr \1|g' "$f"; fi
      done
      if [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && [ -s "$d/R.txt" ]; then
        mkdir -p "$d/res/values"
        awk 'BEGIN { print "<resources>" } $2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }
             END { print "</resources>" }' "$d/R.txt" > "$d/res/values/aapt-ids.xml"
      fi
      for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
      done
    fi
  done
  rm -f "$2/module-info.class" "$2/META-INF/MANIFEST.MF"
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes

package_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

RES="-S src/main/res"; ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
for d in $T/aars/*/; do
  if [ -n "$(ls -A "${d}res" 2>/dev/null)" ]; then RES="$RES -S ${d}res"; fi
  if [ -d "${d}assets" ]; then ASSETS="$ASSETS -A ${d}assets"; fi
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
set -- package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES $ASSETS \
  -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/resources.ap_ --output-text-symbols $T
aapt "$@" || { echo "FAILED: aapt $*" >&2; exit 1; }

# Each library's R is compiled here into target/classes, apart from the source roots, whose excludes leave out
# the checked-in copies of some of them (androidx/cardview/R.java ...).
rm -rf $T/lib-r
for d in $T/aars/*/; do
  [ -s "${d}R.txt" ] || continue
  pkg=$(package_of "${d}AndroidManifest.xml"); dir=$T/lib-r/$(echo "$pkg" | tr . /)
  mkdir -p "$dir"
  awk -v pkg="$pkg" 'FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
    !(($2 " " $3) in val) { missing++; next }
    { body[$2] = body[$2] "    public static final " $1 " " $3 " = " val[$2 " " $3] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}" }' \
    $T/R.txt "${d}R.txt" > "$dir/R.java"
done
javac -nowarn -d $T/classes $(find $T/lib-r -name R.java)

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$(package_of src/main/AndroidManifest.xml)
PROPS
