#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for (run by exec-maven-plugin in generate-sources).

1. Unpacks every AAR that maven-dependency-plugin copied:
     target/aar/main/*.aar (runtime)   -> classes.jar (+ libs/*.jar) into target/classes
     target/aar/test/*.aar (test only) -> classes.jar (+ libs/*.jar) into target/test-classes
   Maven puts no AAR on a class path; target/classes is on both the main and test class paths.
2. Copies each runtime AAR's res/ to target/aar-res/<aar>/ with the rewrites that Debian's aapt
   (aapt 1, API 29) needs for resources built for aapt2:
     - <id name="x"/>                 -> <item type="id" name="x"/>
     - <attr name="android:..." format="..."/> loses its format (declare-styleable)
     - every id the AAR's R.txt lists is declared up front (values/aapt1_ids.xml), since aapt 1
       rejects @id/x used before the @+id/x that declares it (material's layouts)
3. Runs aapt: R.java for the app package and for each AAR package with resources
   (--extra-packages) into target/generated-sources/r, and the resource APK target/resources.ap_
   (src/main/assets included). Each library's R.java is then cut down to the symbols its R.txt
   lists (aapt writes all ~9,500 into every package's R: ~50 MB for javac otherwise).
   src/main/res comes first: the leftmost -S wins, so the app's values (and
   res/values/public.xml's fixed ids) take precedence.
4. Writes target/test-classes/com/android/tools/test_config.properties, from which Robolectric
   takes the manifest, the resource APK and the package.

aapt is skipped when none of its inputs changed since the last run (target/aapt.stamp).
"""
import argparse
import hashlib
import io
import os
import re
import shutil
import subprocess
import sys
import time
import xml.etree.ElementTree as ET
import zipfile

def log(msg):
    print("[android-resources] " + msg, flush=True)


def aar_package(aar):
    with zipfile.ZipFile(aar) as z:
        root = ET.fromstring(z.read("AndroidManifest.xml"))
    return root.get("package")


def extract_jar(jar_bytes_or_path, dest):
    """Unzips a jar's class files and resources into dest, keeping entry times."""
    with zipfile.ZipFile(jar_bytes_or_path) as z:
        for info in z.infolist():
            name = info.filename
            if info.is_dir():
                continue
            upper = name.upper()
            if upper.startswith("META-INF/") and (
                    upper.endswith((".SF", ".RSA", ".DSA", ".EC")) or upper == "META-INF/MANIFEST.MF"):
                continue
            if name == "module-info.class" or name.endswith("/module-info.class"):
                continue
            out = os.path.join(dest, *name.split("/"))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            mtime = time.mktime(info.date_time + (0, 0, -1))
            if os.path.exists(out) and os.path.getsize(out) == info.file_size \
                    and abs(os.path.getmtime(out) - mtime) < 2:
                continue
            with z.open(info) as src, open(out, "wb") as dst:
                shutil.copyfileobj(src, dst)
            os.utime(out, (mtime, mtime))


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        jars = [n for n in names if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
        for j in jars:
            extract_jar(io.BytesIO(z.read(j)), dest)


ID_TAG = re.compile(r'<id(\s+name="[^"]*")\s*/>')
ID_TAG_EMPTY = re.compile(r'<id(\s+name="[^"]*")\s*>\s*</id>')
ATTR_TAG = re.compile(r'<attr\b[^>]*>')
FORMAT = re.compile(r'\s+format="[^"]*"')
DECLARED_ID = re.compile(r'<item\s+(?:type="id"\s+name="([^"]+)"|name="([^"]+)"\s+type="id")')


def rewrite_values(text):
    text = ID_TAG.sub(r'<item type="id"\1/>', text)
    text = ID_TAG_EMPTY.sub(r'<item type="id"\1/>', text)
    text = ATTR_TAG.sub(lambda m: FORMAT.sub("", m.group(0)) if 'name="android:' in m.group(0)
                        else m.group(0), text)
    return text


def prepare_aar_res(aar, out_dir):
    """Extracts res/ of an AAR into out_dir/res with the aapt 1 rewrites. Returns the res dir or None."""
    res_dir = os.path.join(out_dir, "res")
    if os.path.isdir(out_dir):
        shutil.rmtree(out_dir)
    with zipfile.ZipFile(aar) as z:
        names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        if not names:
            return None
        declared_ids = set()
        for n in names:
            out = os.path.join(out_dir, *n.split("/"))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            data = z.read(n)
            parts = n.split("/")
            if len(parts) == 3 and parts[1].startswith("values") and n.endswith(".xml"):
                text = rewrite_values(data.decode("utf-8"))
                if parts[1] == "values":
                    for m in DECLARED_ID.finditer(text):
                        declared_ids.add(m.group(1) or m.group(2))
                data = text.encode("utf-8")
            with open(out, "wb") as f:
                f.write(data)
        ids = []
        if "R.txt" in z.namelist():
            for line in z.read("R.txt").decode("utf-8").splitlines():
                p = line.split()
                if len(p) >= 3 and p[0] == "int" and p[1] == "id" and p[2] not in declared_ids:
                    ids.append(p[2])
        if ids:
            values = os.path.join(res_dir, "values")
            os.makedirs(values, exist_ok=True)
            with open(os.path.join(values, "aapt1_ids.xml"), "w", encoding="utf-8") as f:
                f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
                for i in sorted(set(ids)):
                    f.write('    <item type="id" name="%s"/>\n' % i)
                f.write("</resources>\n")
    return res_dir


COMMENT = re.compile(r"/\*.*?\*/", re.S)
R_TOKEN = re.compile(r"public static final class (\w+)\s*\{"
                     r"|public static final (int(?:\[\])?) (\w+)\s*=\s*(\{[^}]*\}|[^;]+);")


def r_txt_symbols(aar):
    with zipfile.ZipFile(aar) as z:
        if "R.txt" not in z.namelist():
            return set()
        text = z.read("R.txt").decode("utf-8")
    return {(p[1], p[2]) for p in (l.split() for l in text.splitlines()) if len(p) >= 3}


def trim_r_java(path, package, keep):
    """Rewrites a library's R.java with only the symbols its R.txt lists (what its classes use):
    aapt writes every package's R with all ~9,500 symbols, which javac then has to compile."""
    with open(path, encoding="utf-8") as f:
        text = COMMENT.sub("", f.read())
    classes, current = {}, None
    for m in R_TOKEN.finditer(text):
        if m.group(1):
            current = m.group(1)
            classes.setdefault(current, [])
        elif current is not None and (current, m.group(3)) in keep:
            value = re.sub(r"\s+", " ", m.group(4).strip())
            classes[current].append("        public static final %s %s = %s;" % (m.group(2), m.group(3), value))
    out = ["/* Generated by aapt, trimmed to the symbols of the library's R.txt. */",
           "package %s;" % package, "", "public final class R {"]
    for name, fields in classes.items():
        if fields:
            out.append("    public static final class %s {" % name)
            out.extend(fields)
            out.append("    }")
    out.append("}")
    with open(path, "w", encoding="utf-8") as f:
        f.write("\n".join(out) + "\n")


def r_txt_size(aar):
    with zipfile.ZipFile(aar) as z:
        if "R.txt" not in z.namelist():
            return 0
        return len([l for l in z.read("R.txt").decode("utf-8").splitlines() if l.strip()])


def tree_fingerprint(h, path):
    if not os.path.exists(path):
        h.update(("missing:" + path + "\n").encode())
        return
    if os.path.isfile(path):
        st = os.stat(path)
        h.update(("%s %d %d\n" % (path, st.st_size, st.st_mtime_ns)).encode())
        return
    for root, dirs, files in os.walk(path):
        dirs.sort()
        for fn in sorted(files):
            p = os.path.join(root, fn)
            st = os.stat(p)
            h.update(("%s %d %d\n" % (p, st.st_size, st.st_mtime_ns)).encode())


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--basedir", default=".")
    ap.add_argument("--target", default="target")
    ap.add_argument("--aapt", default="aapt")
    ap.add_argument("--framework-res", default="/usr/share/android-framework-res/framework-res.apk")
    args = ap.parse_args()

    base = os.path.abspath(args.basedir)
    target = os.path.abspath(args.target)
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    app_res = os.path.join(base, "src", "main", "res")
    app_assets = os.path.join(base, "src", "main", "assets")
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    gen_r = os.path.join(target, "generated-sources", "r")
    res_apk = os.path.join(target, "resources.ap_")

    aar_main_dir = os.path.join(target, "aar", "main")
    aar_test_dir = os.path.join(target, "aar", "test")
    main_aars = sorted(os.path.join(aar_main_dir, f) for f in os.listdir(aar_main_dir)
                       if f.endswith(".aar")) if os.path.isdir(aar_main_dir) else []
    main_names = {os.path.basename(a) for a in main_aars}
    test_aars = sorted(os.path.join(aar_test_dir, f) for f in os.listdir(aar_test_dir)
                       if f.endswith(".aar") and f not in main_names) if os.path.isdir(aar_test_dir) else []

    # 1. classes
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    for a in main_aars:
        unpack_classes(a, classes)
    for a in test_aars:
        unpack_classes(a, test_classes)
    log("unpacked classes of %d runtime AARs into target/classes, %d test-only AARs into "
        "target/test-classes (%s)" % (len(main_aars), len(test_aars),
                                      ", ".join(os.path.basename(a) for a in test_aars)))

    if not os.path.isfile(manifest):
        sys.exit("[android-resources] missing " + manifest)
    app_package = ET.parse(manifest).getroot().get("package")
    if not app_package:
        sys.exit("[android-resources] no package attribute in " + manifest)

    aapt = shutil.which(args.aapt) or (args.aapt if os.path.isfile(args.aapt) else None)
    if not aapt:
        sys.exit("[android-resources] aapt not found: install Debian's aapt and android-framework-res "
                 "(apt-get install -y aapt android-framework-res)")
    if not os.path.isfile(args.framework_res):
        sys.exit("[android-resources] missing %s: apt-get install -y android-framework-res"
                 % args.framework_res)

    # 2.+3. aapt, unless nothing changed
    h = hashlib.sha256()
    h.update(open(os.path.abspath(__file__), "rb").read())
    for p in [manifest, app_res, app_assets, args.framework_res, aapt] + main_aars:
        tree_fingerprint(h, p)
    fingerprint = h.hexdigest()
    stamp = os.path.join(target, "aapt.stamp")
    up_to_date = (os.path.isfile(stamp) and open(stamp).read().strip() == fingerprint
                  and os.path.isfile(res_apk) and os.path.isdir(gen_r))

    # library order: dependents before their dependencies (an AAR built by aapt2 lists its
    # dependencies' symbols in its R.txt too, so a bigger R.txt ~ higher up the tree).
    sized = sorted(((r_txt_size(a), a) for a in main_aars), key=lambda t: (-t[0], t[1]))
    extra_packages = []
    for size, a in sized:
        pkg = aar_package(a)
        if size > 0 and pkg and pkg != app_package and pkg not in extra_packages:
            extra_packages.append(pkg)

    if up_to_date:
        log("aapt inputs unchanged, R.java and resources.ap_ kept")
    else:
        aar_res_root = os.path.join(target, "aar-res")
        if os.path.isdir(aar_res_root):
            shutil.rmtree(aar_res_root)
        res_dirs = []
        asset_dirs = []
        for size, a in sized:
            stem = os.path.basename(a)[:-len(".aar")]
            res_dir = prepare_aar_res(a, os.path.join(aar_res_root, stem))
            if res_dir:
                res_dirs.append(res_dir)
            with zipfile.ZipFile(a) as z:
                assets = [n for n in z.namelist() if n.startswith("assets/") and not n.endswith("/")]
                if assets:
                    adir = os.path.join(aar_res_root, stem)
                    for n in assets:
                        z.extract(n, adir)
                    asset_dirs.append(os.path.join(adir, "assets"))

        if os.path.isdir(gen_r):
            shutil.rmtree(gen_r)
        os.makedirs(gen_r)
        if os.path.exists(res_apk):
            os.remove(res_apk)

        cmd = [aapt, "package", "-f", "-m", "--auto-add-overlay",
               "-M", manifest, "-I", args.framework_res]
        if os.path.isdir(app_res):
            cmd += ["-S", app_res]
        for d in res_dirs:
            cmd += ["-S", d]
        if os.path.isdir(app_assets):
            cmd += ["-A", app_assets]
        for d in asset_dirs:
            cmd += ["-A", d]
        if extra_packages:
            cmd += ["--extra-packages", ":".join(extra_packages)]
        cmd += ["-J", gen_r, "-F", res_apk]
        log("aapt: %d res dirs, extra packages: %s" % (len(res_dirs) + 1, ":".join(extra_packages)))
        t0 = time.time()
        r = subprocess.run(cmd)
        if r.returncode != 0:
            sys.exit("[android-resources] aapt failed (exit %d): %s" % (r.returncode, " ".join(cmd)))
        log("aapt done in %.1f s" % (time.time() - t0))
        for size, a in sized:
            pkg = aar_package(a)
            if pkg in extra_packages:
                r_java = os.path.join(gen_r, *pkg.split("."), "R.java")
                if os.path.isfile(r_java):
                    trim_r_java(r_java, pkg, r_txt_symbols(a))
        with open(stamp, "w") as f:
            f.write(fingerprint + "\n")

    # 4. Robolectric's test config
    cfg_dir = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(cfg_dir, exist_ok=True)

    def prop(v):
        return v.replace("\\", "\\\\").replace(":", "\\:").replace("=", "\\=")

    with open(os.path.join(cfg_dir, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\n" % prop(manifest))
        f.write("android_resource_apk=%s\n" % prop(res_apk))
        f.write("android_custom_package=%s\n" % prop(app_package))


if __name__ == "__main__":
    main()
