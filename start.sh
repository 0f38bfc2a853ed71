#!/usr/bin/env bash
# Builds StaffMode and the stand-in plug-in in stubs/, then runs CraftBukkit 1.8.8 with both in server/.
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
mvn -q -B dependency:copy -Dartifact=com.github.azbh111:craftbukkit-1.8.8:R -DoutputDirectory=server
mkdir -p server/plugins target/stubs
javac --release 8 -cp server/craftbukkit-1.8.8-R.jar -d target/stubs stubs/InvseeFreeze.java
cp stubs/plugin.yml target/stubs/
jar cf server/plugins/InvseeFreeze.jar -C target/stubs .
cp target/StaffMode.jar server/plugins/
cd server
echo "eula=true" > eula.txt
[ -f server.properties ] || printf 'online-mode=false\nserver-ip=127.0.0.1\n' > server.properties
exec java -cp craftbukkit-1.8.8-R.jar org.bukkit.craftbukkit.Main --nojline
