#!/bin/sh
# Regenerate ../pom.xml from pom-declared.xml. Run after changing pom-declared.xml.
# Twice: the second pass reads the AARs that the first pass's pom downloaded.
set -e
cd "$(dirname "$0")"
mvn -B -q -f pom-declared.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree -DoutputFile=target/declared-tree.txt -DoutputType=text
python3 gen-pom.py target/declared-tree.txt pom-declared.xml ../pom.xml
mvn -B -q -f ../pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve > /dev/null
python3 gen-pom.py target/declared-tree.txt pom-declared.xml ../pom.xml
