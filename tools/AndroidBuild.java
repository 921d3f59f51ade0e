/*
 * Turns the app's and its libraries' Android inputs into what the Robolectric tests load. main
 * explodes each AAR under target/aar-exploded, merges its jars into target/classes and collects
 * two things per library: its R.txt, keyed by the package in its manifest, and a patched copy of
 * its res/. One aapt run then packs the app's patched res/ and every library's into
 * target/resources.ap_ and writes the app's R.java and a merged R.txt. The library R classes are
 * built only after that run, from the merged R.txt, so their ids match the single resource table.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources (the JDK's single-file source launcher):
 * explodes the AARs that target/aars holds, puts their classes in target/classes, runs Debian's
 * aapt over the app's res/ and the libraries' res/, writes the R classes of the app and of each
 * library, and writes Robolectric's resource config.
 *
 * Usage: java tools/AndroidBuild.java BASEDIR FRAMEWORK_RES_APK
 */
public class AndroidBuild {
    /**
     * Takes the first package="..." in a manifest; only the first match is used.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        String framework = args[1];
        Path target = base.resolve("target");
        Path exploded = target.resolve("aar-exploded");
        Path classes = target.resolve("classes");
        Path rDir = target.resolve("generated-sources/r");
        Path symbols = target.resolve("r-symbols");
        Path assets = target.resolve("assets");
        // Removes stale library files and R classes of AARs since removed; target/classes is only
        // created, so its earlier contents stay.
        deleteTree(exploded);
        deleteTree(rDir);
        Files.createDirectories(classes);
        Files.createDirectories(rDir);
        Files.createDirectories(symbols);
        Files.createDirectories(assets);

        // Each library: its package, its R.txt and its patched res/.
        Map<String, List<Path>> libraryRTxt = new TreeMap<>();
        List<Path> libraryRes = new ArrayList<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorted so the unpack order and the order of the -S arguments stay the same between
            // runs.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = exploded.resolve(name);
            unzip(aar, dir);
            Path jar = dir.resolve("classes.jar");
            // All jars unzip into one directory with REPLACE_EXISTING, so for a class present in
            // two AARs the later one in sorted order wins.
            if (Files.exists(jar)) unzip(jar, classes);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    for (Path lib : s.filter(p -> p.toString().endsWith(".jar")).toList()) unzip(lib, classes);
                }
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            Path rTxt = dir.resolve("R.txt");
            // An AAR without a manifest or with a missing or empty R.txt gets no R class; AARs
            // naming the same package share one list and so one R class.
            if (Files.exists(manifest) && Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = PACKAGE.matcher(Files.readString(manifest));
                if (m.find()) libraryRTxt.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(rTxt);
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                Path patched = dir.resolve("res-patched");
                copyPatched(res, patched);
                // copyPatched creates the target only when res/ holds a file, so an empty res/
                // adds no -S directory.
                if (Files.isDirectory(patched)) libraryRes.add(patched);
            }
        }

        // The app's own res/, with the same patches (navigation graphs become xml resources).
        Path appRes = target.resolve("app-res");
        deleteTree(appRes);
        Path srcRes = base.resolve("src/main/res");
        // An empty directory still stands in for a missing src/main/res, so the first -S always
        // has a value.
        if (Files.isDirectory(srcRes)) copyPatched(srcRes, appRes);
        else Files.createDirectories(appRes);

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // The app's res/ comes first, so for the same resource it takes precedence over the
        // libraries' copies. --auto-add-overlay adds resources that only the libraries define.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework, "-A", assets.toString(),
                "-J", rDir.toString(), "--output-text-symbols", symbols.toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", appRes.toString()));
        for (Path res : libraryRes) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // inheritIO shows aapt's messages in the build output; a nonzero exit ends the build with
        // status 1.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            System.err.println("aapt failed");
            System.exit(1);
        }

        // Library R classes: the library's own entries with the final values aapt gave them.
        Map<String, String> finalValues = new LinkedHashMap<>();
        // An R.txt line such as "int id navHostFragment 0x7f0a0001" splits into Java type,
        // resource type, name and value, keyed here as "id navHostFragment". The limit of 4 keeps
        // a styleable value like "{ 0x7f03..., 0x7f03... }" whole.
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) finalValues.put(parts[1] + " " + parts[2], line);
        }
        for (Map.Entry<String, List<Path>> library : libraryRTxt.entrySet()) {
            Map<String, Map<String, String>> byType = new TreeMap<>();
            for (Path rTxt : library.getValue()) {
                for (String line : Files.readAllLines(rTxt)) {
                    String[] parts = line.split(" ", 4);
                    // Lines with fewer than four parts are skipped, and so are entries absent from
                    // the merged table.
                    if (parts.length < 4) continue;
                    String fin = finalValues.get(parts[1] + " " + parts[2]);
                    if (fin == null) continue;
                    // The merged line is stored, so the library's R gets aapt's final value, not
                    // the placeholder from its own R.txt; the TreeMaps keep the output ordered.
                    byType.computeIfAbsent(parts[1], k -> new TreeMap<>()).put(parts[2], fin);
                }
            }
            writeR(rDir, library.getKey(), byType);
        }

        // Robolectric's binary resource config.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, String.join("\n",
                "android_resource_apk=" + target.resolve("resources.ap_"),
                "android_merged_manifest=" + manifest,
                "android_merged_assets=" + assets,
                "android_custom_package=jp.selrovik.modelc2", ""));
    }

    static void writeR(Path rDir, String pkg, Map<String, Map<String, String>> byType) throws IOException {
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String>> type : byType.entrySet()) {
            out.append("    public static final class ").append(type.getKey()).append(" {\n");
            for (String line : type.getValue().values()) {
                String[] parts = line.split(" ", 4);
                // "int id foo 0x7f0a0001" becomes "public static final int foo = 0x7f0a0001;"
                // inside class id.
                out.append("        public static final ").append(parts[0]).append(' ').append(parts[2])
                        .append(" = ").append(parts[3]).append(";\n");
            }
            out.append("    }\n");
        }
        out.append("}\n");
        Path file = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out.toString());
    }

    /** Copies a res/ tree with the changes Debian's aapt v1 needs. */
    static void copyPatched(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.filter(Files::isRegularFile).toList()) {
                Path rel = from.relativize(p);
                String folder = rel.getName(0).toString();
                // The first segment is the resource folder, so navigation and navigation-v21
                // become xml and xml-v21.
                if (folder.startsWith("navigation")) folder = folder.replaceFirst("navigation", "xml");
                Path dest = to.resolve(folder).resolve(rel.subpath(1, rel.getNameCount()));
                Files.createDirectories(dest.getParent());
                // Files other than XML, such as images, are copied unchanged.
                if (!p.toString().endsWith(".xml")) {
                    Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String text = Files.readString(p, StandardCharsets.UTF_8);
                if (folder.startsWith("values")) {
                    // <id name="x"/> becomes <item type="id" name="x"/>; the next two lines drop
                    // the format of an attr named android:..., whether format comes before or
                    // after the name.
                    text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    text = text.replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
                    text = text.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                } else {
                    // Outside values, references to "@id/x" become "@+id/x", so aapt declares each
                    // id where it is referenced.
                    text = text.replace("\"@id/", "\"@+id/");
                }
                // References follow the folder rename, so @navigation/graph resolves as
                // @xml/graph.
                text = text.replace("@navigation/", "@xml/");
                Files.writeString(dest, text, StandardCharsets.UTF_8);
            }
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path dest = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dir, such as "../x", is skipped.
                if (!dest.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(dest);
                } else {
                    Files.createDirectories(dest.getParent());
                    Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is empty by the
            // time it is deleted.
            for (Path p : s.sorted((a, b) -> b.compareTo(a)).toList()) Files.delete(p);
        }
    }
}
