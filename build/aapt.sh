#!/usr/bin/env bash
# Makes R.java for the app and for each unpacked AAR that has resources, and the resource
# package (.ap_, assets included) that Robolectric loads.
#   usage: aapt.sh <gen dir> <folder of unpacked AARs> <output .ap_>
set -euo pipefail
gen=$1; aars=$2; out=$3
res=(); pkgs=()
for dir in "$aars"/*/; do
	[ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
	res+=(-S "$dir/res")
	pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -J "$gen" \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -F "$out"
