#!/usr/bin/env python3
"""Build helper, run by Maven (generate-sources): unpacks the AndroidX / Google AARs, runs Debian's
aapt to make R and the resource APK, and writes each library's own R.
Usage: prepare.py <basedir> <target dir>"""
import os, re, subprocess, sys, zipfile

base, target = sys.argv[1:3]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "kz.FoodSoul.AtyrauHutorok"


def unpack(aar_dir, out_classes, res_dirs, lib_rs):
    if not os.path.isdir(aar_dir):
        return
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith(".aar"):
            continue
        x = os.path.join(target, "aar-x", name[:-4])
        if not os.path.isdir(x):
            with zipfile.ZipFile(os.path.join(aar_dir, name)) as z:
                z.extractall(x)
            fix_res(os.path.join(x, "res"))
        jars = [os.path.join(x, "classes.jar")]
        if os.path.isdir(os.path.join(x, "libs")):
            jars += [os.path.join(x, "libs", j) for j in os.listdir(os.path.join(x, "libs")) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(out_classes, [m for m in z.namelist() if m != "META-INF/MANIFEST.MF"])
        if res_dirs is not None and os.path.isdir(os.path.join(x, "res")):
            res_dirs.append(os.path.join(x, "res"))
        rtxt = os.path.join(x, "R.txt")
        if lib_rs is not None and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            manifest = open(os.path.join(x, "AndroidManifest.xml"), encoding="utf-8").read()
            lib_rs.append((re.search(r'package="([^"]+)"', manifest).group(1), rtxt))


def fix_res(res):
    """Rewrites the aapt2-era syntax that aapt v1 rejects."""
    for root, _, files in os.walk(res):
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(root, f)
            s = open(p, encoding="utf-8").read()
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            t = re.sub(r'(<attr) format="[^"]*" (name="android:[^"]+")', r'\1 \2', t)
            t = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r'\1', t)
            if "/layout" in root:
                t = re.sub(r'"@id/', '"@+id/', t)
            if t != s:
                open(p, "w", encoding="utf-8").write(t)


def library_r(app_rtxt, lib_rs, out):
    values = {}
    for line in open(app_rtxt, encoding="utf-8"):
        kind, typ, name, value = line.rstrip("\n").split(" ", 3)
        values[(typ, name)] = (kind, value)
    for pkg, rtxt in lib_rs:
        if pkg == PACKAGE:
            continue
        types = {}
        for line in open(rtxt, encoding="utf-8"):
            parts = line.split(" ", 3)
            if len(parts) == 4 and (parts[1], parts[2]) in values:
                types.setdefault(parts[1], []).append(parts[2])
        d = os.path.join(out, *pkg.split("."))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, "R.java"), "w", encoding="utf-8") as f:
            f.write("package %s;\n\npublic final class R {\n" % pkg)
            for typ in sorted(types):
                f.write("    public static final class %s {\n" % typ)
                for name in sorted(set(types[typ])):
                    kind, value = values[(typ, name)]
                    f.write("        public static final %s %s = %s;\n" % (kind, name, value))
                f.write("    }\n")
            f.write("}\n")


res_dirs, lib_rs = [], []
unpack(os.path.join(target, "aars"), os.path.join(target, "classes"), res_dirs, lib_rs)
unpack(os.path.join(target, "test-aars"), os.path.join(target, "test-classes"), None, None)
gen = os.path.join(target, "generated-sources", "aapt")
os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
       "-S", os.path.join(base, "src", "main", "res")]
for r in res_dirs:
    cmd += ["-S", r]
cmd += ["-J", gen, "--output-text-symbols", target, "-F", os.path.join(target, "resources.ap_")]
subprocess.run(cmd, check=True)
library_r(os.path.join(target, "R.txt"), lib_rs, gen)
