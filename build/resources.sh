#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the aar dependencies, makes R and the
# resource table with Debian's aapt, and writes the hosts file and certificate the tests use.
set -euo pipefail
target=$1 hosts=$2 ip=$3
base=$(dirname "$target")
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  if [ -d "$dir/res" ]; then
    grep -rl android:lStar "$dir/res" | xargs -r sed -i /android:lStar/d || true
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"

# The stand-in back office (stubs/server) answers every host of the app on this machine.
echo "$ip ${hosts//,/ }" > "$target/hosts"
if [ ! -f "$target/backoffice.jks" ]; then
  san=$(echo "$hosts" | sed 's/^/dns:/; s/,/,dns:/g')
  keytool -genkeypair -alias backoffice -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backoffice \
    -ext "SAN=$san" -keystore "$target/backoffice.jks" -storepass growsafe -keypass growsafe -noprompt >/dev/null 2>&1
fi
