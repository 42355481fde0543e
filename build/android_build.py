#!/usr/bin/env python3
"""Android steps of the Maven build (phase generate-sources), run by exec-maven-plugin.

1. installs aapt, android-framework-res and unzip when the machine lacks them;
2. stages src/main/java (and stubs/) minus the files listed in build/not-built.txt into target/staged-src;
3. unpacks each AAR's classes onto target/classes (test-only AARs onto target/test-classes);
4. filters the libraries' resources so that Debian's aapt (v1, API 29) accepts them, links all resources
   into target/app.ap_ and writes R for the app, for com.galtator.sdk and for every library package;
5. writes Robolectric's test_config.properties;
6. builds the native engine stand-in (stubs/native/*.c, see its top comment) with gcc into
   target/native/lib{native-lib,vmtools,native-activity}.so and puts there the empty loader and linker
   files the Java code only checks for in nativeLibraryDir.
"""
import os, re, shutil, subprocess, sys, zipfile

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
T = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.galtator.openapp"
EXTRA_PACKAGES = ["com.galtator.sdk"]
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")


def ensure_tools():
    if shutil.which("aapt") and shutil.which("unzip") and os.path.exists(FRAMEWORK):
        return
    env = dict(os.environ, DEBIAN_FRONTEND="noninteractive")
    subprocess.check_call(["apt-get", "update", "-qq"], env=env)
    subprocess.check_call(["apt-get", "install", "-y", "-qq", "aapt", "android-framework-res", "unzip"], env=env)


def stage_sources():
    listed = os.path.join(BASE, "build/not-built.txt")
    skip = set()
    if os.path.exists(listed):
        for line in open(listed):
            line = line.split("#", 1)[0].strip()
            if line:
                skip.add(line)
    # stubs/ holds the stand-ins for outside code that cannot be had (see README); tests are listed
    # with their path from the repository root (src/test/java/...)
    for out, sources in (("staged-src", ("src/main/java", "stubs")), ("staged-test", ("src/test/java",))):
        out = os.path.join(T, out)
        shutil.rmtree(out, ignore_errors=True)
        for src in [os.path.join(BASE, x) for x in sources]:
            stage(src, out, skip)


def stage(src, out, skip):
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            if rel in skip or os.path.relpath(os.path.join(root, f), BASE) in skip or not f.endswith((".java", ".kt")):
                continue
            dst = os.path.join(out, rel)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copy2(os.path.join(root, f), dst)


def unpack_aars():
    """Returns [(package, unpacked dir)] of every AAR, main ones first."""
    libs, seen = [], set()
    for folder, classes in (("aars", "classes"), ("test-aars", "test-classes")):
        d = os.path.join(T, folder)
        if not os.path.isdir(d):
            continue
        for name in sorted(os.listdir(d)):
            if not name.endswith(".aar") or name in seen:
                continue
            seen.add(name)
            out = os.path.join(T, "aar", name[:-4])
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(d, name)) as z:
                z.extractall(out)
            jars = [os.path.join(out, "classes.jar")]
            libdir = os.path.join(out, "libs")
            if os.path.isdir(libdir):
                jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith(".jar")]
            dest = os.path.join(T, classes)
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for m in z.namelist():
                            if m.startswith("META-INF/") and not m.endswith(".kotlin_module"):
                                continue
                            z.extract(m, dest)
            package = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml")).read()).group(1)
            if folder == "aars":
                libs.append((package, out))
    return libs


VERSION = re.compile(r"-v(\d+)(?:$|-)")


def filter_res(package, src_res, out_res):
    if not os.path.isdir(src_res):
        return False
    shutil.rmtree(out_res, ignore_errors=True)
    macros, fractions = {}, set()
    for folder in os.listdir(src_res):
        if folder.startswith("values"):
            for f in os.listdir(os.path.join(src_res, folder)):
                text = open(os.path.join(src_res, folder, f), encoding="utf-8").read()
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[m.group(1)] = m.group(2).strip()
                fractions.update(re.findall(r'<dimen name="([^"]+)">[^<]*%</dimen>', text))
    for folder in os.listdir(src_res):
        v = VERSION.search(folder)
        if v and int(v.group(1)) > 29:
            continue
        os.makedirs(os.path.join(out_res, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src_res, folder)):
            path = os.path.join(src_res, folder, f)
            dst = os.path.join(out_res, folder, f)
            if not f.endswith(".xml"):
                shutil.copy2(path, dst)
                continue
            text = open(path, encoding="utf-8").read()
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
            text = re.sub(r"@macro/([A-Za-z0-9_]+)", lambda m: macros[m.group(1)], text)
            text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
            text = re.sub(r"@dimen/([A-Za-z0-9_]+)", lambda m: ("@fraction/" if m.group(1) in fractions else "@dimen/") + m.group(1), text)
            text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
            if folder.startswith("values"):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<id name="([^"]+)">([^<]*)</id>', r'<item type="id" name="\1">\2</item>', text)
                text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="fraction" name="\1">\2</item>', text)
                text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
                text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
            else:
                text = text.replace('="@id/', '="@+id/')
            open(dst, "w", encoding="utf-8").write(text)
    return os.path.isdir(out_res)


def read_symbols(path):
    ints, arrays = {}, {}
    for line in open(path):
        parts = line.split()
        if len(parts) < 4:
            continue
        if parts[0] == "int[]":
            arrays[parts[2]] = [int(x.strip(","), 16) for x in re.findall(r"0x[0-9a-fA-F]+", line)]
        else:
            ints[(parts[1], parts[2])] = int(parts[3], 0)
    return ints, arrays


def write_r(package, ints, arrays, app_ints):
    """One R class for a library: its own symbols with the linked ids; styleables rebuilt, sorted by id."""
    by_type = {}
    for (kind, name), value in ints.items():
        if kind != "styleable":
            by_type.setdefault(kind, []).append((name, app_ints.get((kind, name), 0)))
    owner = {}
    for (kind, name) in ints:
        if kind == "styleable":
            prefixes = [s for s in arrays if name.startswith(s + "_")]
            if prefixes:
                owner[name] = max(prefixes, key=len)
    styleables = []
    for sname, ids in arrays.items():
        entries = []
        for name, s in owner.items():
            idx = ints[("styleable", name)]
            if s != sname or idx >= len(ids):
                continue
            if ids[idx] >> 24 == 0x01:
                entries.append((ids[idx], name))
            else:
                entries.append((app_ints.get(("attr", name[len(sname) + 1:]), 0), name))
        entries.sort()
        styleables.append((sname, entries))
    lines = ["package %s;" % package, "", "public final class R {"]
    for kind in sorted(by_type):
        lines.append("  public static final class %s {" % kind)
        for name, value in sorted(by_type[kind]):
            lines.append("    public static final int %s = 0x%08x;" % (name, value))
        lines.append("  }")
    if styleables:
        lines.append("  public static final class styleable {")
        for sname, entries in sorted(styleables):
            lines.append("    public static final int[] %s = { %s };" % (sname, ", ".join("0x%08x" % e[0] for e in entries)))
            for i, (_, name) in enumerate(entries):
                lines.append("    public static final int %s = %d;" % (name, i))
        lines.append("  }")
    lines.append("}")
    out = os.path.join(T, "generated-sources/r", package.replace(".", "/"))
    os.makedirs(out, exist_ok=True)
    open(os.path.join(out, "R.java"), "w").write("\n".join(lines) + "\n")


def link(libs):
    gen = os.path.join(T, "aapt-gen")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-M", MANIFEST,
           "-S", os.path.join(BASE, "src/main/res")]
    filtered = []
    for package, d in libs:
        out = os.path.join(T, "aar-res", os.path.basename(d))
        if filter_res(package, os.path.join(d, "res"), out):
            cmd += ["-S", out]
        filtered.append((package, d))
    assets = os.path.join(BASE, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "--min-sdk-version", "24", "--target-sdk-version", "34",
            "-J", gen, "--output-text-symbols", gen, "-F", os.path.join(T, "app.ap_")]
    subprocess.check_call(cmd)
    app_ints, app_arrays = read_symbols(os.path.join(gen, "R.txt"))
    rsrc = os.path.join(T, "generated-sources/r")
    shutil.rmtree(rsrc, ignore_errors=True)
    app_r = os.path.join(gen, APP_PACKAGE.replace(".", "/"), "R.java")
    app_r = open(app_r if os.path.exists(app_r) else os.path.join(gen, "R.java")).read()
    for package in [APP_PACKAGE] + EXTRA_PACKAGES:
        out = os.path.join(rsrc, package.replace(".", "/"))
        os.makedirs(out, exist_ok=True)
        open(os.path.join(out, "R.java"), "w").write(app_r.replace("package %s;" % APP_PACKAGE, "package %s;" % package))
    done = set([APP_PACKAGE] + EXTRA_PACKAGES)
    for package, d in filtered:
        rtxt = os.path.join(d, "R.txt")
        if package in done or not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        done.add(package)
        ints, arrays = read_symbols(rtxt)
        write_r(package, ints, arrays, app_ints)


def test_config():
    d = os.path.join(T, "test-classes/com/android/tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % os.path.join(T, "app.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


NATIVE_LIBS = ["native-lib", "vmtools", "native-activity"]
# looked up by name in nativeLibraryDir: VMEngineImpl.krnLoaderLibName, RomInfo.VMOSSolutionTag linkers
LOADER_FILES = ["libkrnloader.so", "libinitlinker32.so", "libinitlinker64.so", "libkrnlinker32.so", "libkrnlinker64.so"]


def native_standin():
    out = os.path.join(T, "native")
    os.makedirs(out, exist_ok=True)
    sources = sorted(os.path.join(BASE, "stubs/native", f) for f in os.listdir(os.path.join(BASE, "stubs/native"))
                     if f.endswith(".c")) if os.path.isdir(os.path.join(BASE, "stubs/native")) else []
    if sources:
        javac = os.path.realpath(shutil.which("javac"))
        home = os.path.dirname(os.path.dirname(javac))
        inc = os.path.join(home, "include")
        plat = [os.path.join(inc, d) for d in os.listdir(inc) if os.path.isdir(os.path.join(inc, d))]
        for lib in NATIVE_LIBS:
            target = os.path.join(out, "lib%s.so" % lib)
            if os.path.exists(target) and all(os.path.getmtime(src) < os.path.getmtime(target) for src in sources):
                continue
            subprocess.check_call(["gcc", "-shared", "-fPIC", "-O1", "-I", inc] + ["-I" + d for d in plat]
                                  + ["-o", target] + sources)
    for name in LOADER_FILES:
        open(os.path.join(out, name), "a").close()


if __name__ == "__main__":
    ensure_tools()
    stage_sources()
    link(unpack_aars())
    test_config()
    native_standin()
