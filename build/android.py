#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin at generate-sources).

Maven puts no AAR on a class path and has no resource compiler, so this script:
1. unpacks every AAR that the dependency plugin copied to target/aars: its classes (and libs/*.jar)
   go to target/classes (target/test-lib for the test-only ones, on surefire's class path), its res/
   to target/aar/<name>/res, with the four textual fixes that Debian's aapt (v1) needs (see ../shared/NOTES.md);
2. runs Debian's aapt once over src/main/res and every AAR's res, giving target/modboss.ap_ and every
   R class (constant ids) under target/generated-sources/r;
3. writes com/android/tools/test_config.properties, through which Robolectric finds the resources.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(root, "target")
framework = sys.argv[2] if len(sys.argv) > 2 else "/usr/share/android-framework-res/framework-res.apk"
TEST_ONLY = ("monitor-",)


def fix_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)', r'\1\2', text)
    text = re.sub(r'(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"', r'\1', text)
    out, seen = [], None
    for line in text.split("\n"):
        if "<declare-styleable" in line:
            seen = set()
        elif "</declare-styleable>" in line:
            seen = None
        elif seen is not None:
            m = re.match(r'\s*<attr\s+name="([^"]+)"', line)
            if m and re.search(r'/>\s*$', line):
                if m.group(1) in seen:
                    continue
                seen.add(m.group(1))
        out.append(line)
    return "\n".join(out)


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(target, "aar", name)
    classes = os.path.join(target, "test-lib" if name.startswith(TEST_ONLY) else "classes")
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
    for f in glob.glob(os.path.join(dest, "res", "**", "*.xml"), recursive=True):
        with open(f, encoding="utf-8") as h:
            text = h.read()
        folder = os.path.basename(os.path.dirname(f))
        if folder.startswith("values"):
            text = fix_values(text)
        else:
            text = text.replace('"@id/', '"@+id/')
        with open(f, "w", encoding="utf-8") as h:
            h.write(text)
    return dest


def main():
    os.makedirs(os.path.join(target, "classes"), exist_ok=True)
    os.makedirs(os.path.join(target, "test-classes"), exist_ok=True)
    stamp = os.path.join(target, "aar", ".done")
    aars = sorted(glob.glob(os.path.join(target, "aars", "*.aar")))
    if not os.path.exists(stamp):
        for aar in aars:
            unpack(aar)
        open(stamp, "w").close()
    res_dirs, packages = [], []
    for aar in aars:
        dest = os.path.join(target, "aar", os.path.basename(aar)[:-4])
        if os.path.isdir(os.path.join(dest, "res")):
            res_dirs.append(os.path.join(dest, "res"))
        rtxt = os.path.join(dest, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            with open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8") as h:
                packages.append(re.search(r'package="([^"]+)"', h.read()).group(1))
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(target, "modboss.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-S", os.path.join(root, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-I", framework, "-J", gen, "-F", apk]
    if packages:
        cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    conf = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, "test_config.properties"), "w") as h:
        h.write("android_merged_manifest=%s\nandroid_resource_apk=%s\n"
                "android_custom_package=com.jalvivo.minecraft.modboss\n" % (manifest, apk))


if __name__ == "__main__":
    main()
