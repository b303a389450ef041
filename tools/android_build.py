#!/usr/bin/env python3
"""Android build step for Maven (generate-sources), run from the project's root.

Unpacks the AARs that maven-dependency-plugin copied into target/aars (classes into
target/classes or target/test-classes), links src/main/res with the libraries' res through
Debian's aapt against framework-res.apk, writes the libraries' R classes to
target/generated-sources/r, checks that aapt gave each resource it created the id that the
hand-written R.java names, and writes Robolectric's test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.getcwd()
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "br.com.quaradex.musicplayer"
HAND_R = os.path.join(ROOT, "src/main/java/br/com/quaradex/musicplayer/R.java")


def unpack_classes(aar, dest):
    """Extracts classes.jar and libs/*.jar of an AAR into the class folder dest."""
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                tmp = os.path.join(T, "aar-jar.tmp")
                with open(tmp, "wb") as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(tmp) as jar:
                    for entry in jar.namelist():
                        if not entry.endswith("/") and entry != "META-INF/MANIFEST.MF":
                            jar.extract(entry, dest)
                os.remove(tmp)


def patch(text, path):
    """Edits that aapt v1 needs in the libraries' res: no API 31 attribute, no format on android
    attributes, ids as items, and @+id where a layout refers to an id before defining it."""
    text = "\n".join(l for l in text.split("\n") if "android:lStar" not in l)
    text = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*" (name="android:)', r"<attr \1", text)
    text = re.sub(r'<id name=', '<item type="id" name=', text)
    if "/layout" in path:
        text = re.sub(r'"@id/', '"@+id/', text)
    return text


def library_res(aar, name):
    """Copies an AAR's res (patched) into target/aar-res/name; returns (res dir, package)."""
    out = os.path.join(T, "aar-res", name)
    with zipfile.ZipFile(aar) as z:
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        res = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        for n in res:
            dest = os.path.join(out, n)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            data = z.read(n)
            if n.endswith(".xml"):
                data = patch(data.decode("utf-8"), n).encode("utf-8")
            with open(dest, "wb") as f:
                f.write(data)
        has_r = "R.txt" in z.namelist() and z.getinfo("R.txt").file_size > 0
    return (os.path.join(out, "res") if res else None), (package if res or has_r else None)


def alias_lstar(path):
    """androidx.core's classes read R.styleable.ColorStateListItem_android_lStar, whose attribute
    (API 31) is dropped above: point that field at the library's own lStar attribute."""
    with open(path) as f:
        text = f.read()
    m = re.search(r"(\s*public static (?:final )?int )ColorStateListItem_lStar( ?= ?\d+;)", text)
    if m and "ColorStateListItem_android_lStar" not in text:
        text = text.replace(m.group(0), m.group(0) + m.group(1) + "ColorStateListItem_android_lStar" + m.group(2))
        with open(path, "w") as f:
            f.write(text)


def r_ids(text):
    """{(type, name): id} of the int fields in an R.java."""
    ids, kind = {}, None
    for line in text.split("\n"):
        m = re.search(r"class (\w+)\s*\{", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and kind:
            ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def main():
    classes = os.path.join(T, "classes")
    test_classes = os.path.join(T, "test-classes")
    shutil.rmtree(os.path.join(T, "aar-res"), ignore_errors=True)
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    res_dirs, packages = [], []
    main_dir = os.path.join(T, "aars", "main")
    for f in sorted(os.listdir(main_dir)):
        aar = os.path.join(main_dir, f)
        unpack_classes(aar, classes)
        res, package = library_res(aar, f[:-4])
        if res:
            res_dirs.append(res)
        if package and package not in packages:
            packages.append(package)
    test_dir = os.path.join(T, "aars", "test")
    for f in sorted(os.listdir(test_dir)) if os.path.isdir(test_dir) else []:
        unpack_classes(os.path.join(test_dir, f), test_classes)

    # aapt v1 knows framework-res of API 29: the manifest it reads leaves out API 31 attributes.
    manifest = os.path.join(T, "aapt", "AndroidManifest.xml")
    os.makedirs(os.path.dirname(manifest), exist_ok=True)
    with open(os.path.join(ROOT, "src/main/AndroidManifest.xml")) as f:
        text = re.sub(r'\s*android:dataExtractionRules="[^"]*"', "", f.read())
    with open(manifest, "w") as f:
        f.write(text)
    apk = os.path.join(T, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-S", os.path.join(ROOT, "src/main/res")]
    for r in res_dirs:
        cmd += ["-S", r]
    cmd += ["--extra-packages", ":".join(packages), "-I", FRAMEWORK, "-J", gen, "-F", apk]
    subprocess.run(cmd, check=True)
    for dirpath, _, files in os.walk(gen):
        if "R.java" in files:
            alias_lstar(os.path.join(dirpath, "R.java"))

    # The app's own R stays the hand-written R.java: compare, then drop aapt's copy.
    app_r = os.path.join(gen, *APP_PACKAGE.split("."), "R.java")
    with open(app_r) as f:
        linked = r_ids(f.read())
    with open(HAND_R) as f:
        hand = r_ids(f.read())
    wrong = [f"R.{k}.{n}: R.java {v}, aapt {linked[(k, n)]}"
             for (k, n), v in sorted(hand.items()) if linked.get((k, n), v) != v]
    if wrong:
        sys.exit("aapt's ids differ from R.java:\n  " + "\n  ".join(wrong))
    os.remove(app_r)

    config = os.path.join(test_classes, "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write(f"android_merged_manifest={os.path.join(ROOT, 'src/main/AndroidManifest.xml')}\n"
                f"android_resource_apk={apk}\nandroid_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main()
