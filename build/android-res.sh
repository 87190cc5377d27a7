#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes into target/classes and
# builds the app's and the libraries' R classes and target/resources.ap_ with Debian's aapt.
set -e
T=target; mkdir -p $T/aar $T/classes $T/generated-sources/r
RES=""; PKGS=""
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename $f .aar)
  [ -d $d ] || { mkdir -p $d; (cd $d && unzip -qo ../../../$f); }
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*')
  if [ -d $d/res ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages ${PKGS#:}
