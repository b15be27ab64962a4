#!/bin/bash
# Puts the libraries of libs.txt and their R classes in target/classes; makes app.apk.
set -e
mkdir -p target/classes; cd target; [ -f app.apk ] && exit 0
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
  while read t g v as; do for a in $as; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done; done < ../libs.txt
  echo '</dependencies></project>'; } > libs.xml
mvn -q -f libs.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=libs
for f in libs/*.jar; do unzip -qo $f -d classes; done
for f in libs/*.aar; do
  d=${f%.aar}; unzip -qo $f -d $d; unzip -qo $d/classes.jar -d classes
  [ -s $d/R.txt ] && echo p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2) $d/R.txt
done > rlist
awk 'FNR == 1 { if (o) print "}}" > o; o = "r/" p "/R.java"; system("mkdir -p r/" p); t = ""; print "package " p "; public final class R {" > o }
$2 != t { if (t) print "}" > o; t = $2; print "public static final class " t " {" > o }
{ k = $2 " " $3; if (!(k in id)) id[k] = 2130706432 + n++; v = $2 == "styleable" ? $4 : id[k] }
$1 == "int[]" { v = $0; sub(/.*\{/, "{", v) }
{ print "public static " $1 " " $3 " = " v ";" > o }
END { print "}}" > o }' $(cat rlist)
javac -nowarn -d classes r/*/R.java
aapt p -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -F app.apk
