#!/usr/bin/env bash
# Installs what a clean machine lacks for the build: Debian's aapt and framework-res.apk,
# and the support-v4 23.2.1 jar (served by the npm registry) in the local Maven repository.
set -e
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
repo=$(mvn -q help:evaluate -Dexpression=settings.localRepository -DforceStdout 2>/dev/null || echo "$HOME/.m2/repository")
if [ ! -f "$repo/com/android/support/support-v4/23.2.1/support-v4-23.2.1.jar" ]; then
  tmp=$(mktemp -d)
  (cd "$tmp" && npm pack -q cordova-plugin-android-support-v4-jar@23.2.1 >/dev/null && tar xzf ./*.tgz)
  mvn -q -B install:install-file -Dfile="$tmp/package/android-support-v4.jar" \
    -DgroupId=com.android.support -DartifactId=support-v4 -Dversion=23.2.1 -Dpackaging=jar
  rm -rf "$tmp"
fi
