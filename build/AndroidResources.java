/*
 * Turns the AAR dependencies into something a plain JVM build can use. main first builds a stamp
 * from the AAR lists, the paths and modification times under src/main/res, the manifest and this
 * script, and returns at once when it matches the saved stamp and resources.ap_ exists. Otherwise
 * it clears the AAR res copies and the R sources, then unpacks each main AAR while adding its res/
 * as an -S directory and recording its package and R.txt symbols. It then runs aapt once, trims
 * each generated R.java against those symbols and writes the Robolectric config. The stamp is
 * written last, so a failure anywhere before it makes the next build redo everything.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec, generate-sources) as `java build/AndroidResources.java BASEDIR TARGET`.
 * Maven puts no AAR on a class path: this unzips each AAR's classes into target/classes (test-only AARs into
 * target/test-classes), hands the AARs' res/ with src/main/res to Debian's aapt, which writes every R class and
 * the compiled resources, and writes the config Robolectric reads. A stamp of the inputs skips repeated work.
 */
public class AndroidResources {
    /**
     * Passed with -I, so aapt resolves android: references against this platform package without
     * packaging its resources into the output.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Added to --extra-packages so aapt also writes an R class in each of these packages; they get
     * no libSymbols entry, so trim keeps every field there.
     */
    static final String[] APP_PACKAGES = {"com.dorvarex.callme.personal", "com.dorvarex.guestclient", "com.dorvarex.live", "com.selnovel.live.gift"};

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath(), target = Paths.get(args[1]).toAbsolutePath();
        // Each list file holds AAR paths joined by the platform path separator; a missing or blank
        // file yields an empty list.
        List<String> mainAars = list(target.resolve("aar-main.txt")), testAars = list(target.resolve("aar-test.txt"));
        // An AAR needed by both main and test is unpacked once, into classes, which the tests also
        // see.
        testAars.removeAll(mainAars);
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), res = base.resolve("src/main/res");
        // The AARs enter the stamp by path only, so replacing one at the same path does not force
        // a rebuild; res files enter by path and modification time.
        StringBuilder stamp = new StringBuilder(String.join(";", mainAars) + "|" + String.join(";", testAars));
        // Files.walk throws when src/main/res is absent, so that directory must exist; sorting
        // fixes the order, so the same tree always gives the same stamp.
        try (Stream<Path> files = Files.walk(res)) {
            for (Path p : files.sorted().collect(Collectors.toList())) stamp.append('|').append(p).append(':').append(p.toFile().lastModified());
        }
        stamp.append('|').append(manifest.toFile().lastModified()).append('|').append(base.resolve("build/AndroidResources.java").toFile().lastModified());
        Path stampFile = target.resolve("android-resources.stamp"), apk = target.resolve("resources.ap_");
        if (Files.exists(stampFile) && Files.exists(apk) && new String(Files.readAllBytes(stampFile), StandardCharsets.UTF_8).equals(stamp.toString())) return;

        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes"), aarRes = target.resolve("aar-res");
        Path rDir = target.resolve("generated-sources/r");
        // Old AAR res copies and R sources are removed so nothing from an earlier set of AARs
        // survives; classes is not cleared, and unjar overwrites into it.
        deleteDir(aarRes);
        deleteDir(rDir);
        Files.createDirectories(rDir);
        // -m writes each R.java under one directory per package, which the trim loop reads back as
        // the package name; aapt gives the first -S precedence, so src/main/res overrides every
        // AAR, and --auto-add-overlay lets later directories add resources the app lacks.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", res.toString()));
        // Maps a package name to the set of "type.name" symbols from its R.txt; insertion order
        // keeps the AAR order in --extra-packages.
        Map<String, Set<String>> libSymbols = new LinkedHashMap<>();
        int n = 0;
        for (String aar : mainAars) {
            // A numbered directory per AAR keeps two AARs' same-named res files apart.
            Path resOut = aarRes.resolve(String.valueOf(n++));
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (name.startsWith("res/") && !e.isDirectory() && !Paths.get(aar).getFileName().toString().startsWith("support-")) {
                        Path out = resOut.resolve(name);
                        Files.createDirectories(out.getParent());
                        byte[] data = readAll(zip.getInputStream(e));
                        // Only values XML passes through fixValues; every other res file is copied
                        // byte for byte.
                        if (name.startsWith("res/values") && name.endsWith(".xml")) data = fixValues(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        Files.write(out, data);
                    } else if (name.equals("AndroidManifest.xml")) {
                        // The first package attribute anywhere in the manifest text is taken.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(readAll(zip.getInputStream(e)), StandardCharsets.UTF_8));
                        if (m.find()) pkg = m.group(1);
                    } else if (name.equals("R.txt")) {
                        Set<String> symbols = new HashSet<>();
                        for (String line : new String(readAll(zip.getInputStream(e)), StandardCharsets.UTF_8).split("\n")) {
                            String[] parts = line.trim().split(" ");
                            if (parts.length >= 3) symbols.add(parts[1] + "." + parts[2]);
                        }
                        // The manifest may come before or after R.txt in the zip, so the symbols
                        // wait under a placeholder key until both have been read.
                        if (!symbols.isEmpty()) libSymbols.put("?", symbols);
                    }
                }
            }
            Set<String> symbols = libSymbols.remove("?");
            // AARs sharing a package pool their symbols; an AAR lacking a manifest package or
            // R.txt symbols gets no entry, so its package is not added to --extra-packages.
            if (pkg != null && symbols != null) libSymbols.merge(pkg, symbols, (a, b) -> { a.addAll(b); return a; });
            if (Files.isDirectory(resOut.resolve("res"))) { command.add("-S"); command.add(resOut.resolve("res").toString()); }
        }
        for (String aar : testAars) {
            try (ZipFile zip = new ZipFile(aar)) {
                // Test AARs contribute only classes.jar: no libs/ jars and no res.
                ZipEntry e = zip.getEntry("classes.jar");
                if (e != null) unjar(zip.getInputStream(e), testClasses);
            }
        }
        List<String> extra = new ArrayList<>(libSymbols.keySet());
        extra.addAll(Arrays.asList(APP_PACKAGES));
        // aapt takes the extra packages joined by colons and writes an R class for each under
        // rDir.
        command.addAll(Arrays.asList("-I", FRAMEWORK, "-J", rDir.toString(), "-F", apk.toString(), "--extra-packages", String.join(":", extra)));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A failing aapt stops the build here, before the stamp is written, so the next build
        // tries again.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // aapt writes every symbol into every R: keep a library's R to its own R.txt, and drop the comments everywhere.
        try (Stream<Path> files = Files.walk(rDir)) {
            for (Path r : files.filter(p -> p.toString().endsWith("R.java")).collect(Collectors.toList())) {
                // rDir/com/example/lib/R.java gives com.example.lib; the app's own package and
                // APP_PACKAGES have no entry, so get returns null and trim only strips comments
                // there.
                String pkg = rDir.relativize(r.getParent()).toString().replace(File.separatorChar, '.');
                Files.write(r, trim(Files.readAllLines(r), libSymbols.get(pkg)).getBytes(StandardCharsets.UTF_8));
            }
        }
        // Robolectric reads this file from the test class path; it points at the manifest, the
        // packaged resources and the package of the app's R.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, ("android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=com.dorvarex.hostclient\n").getBytes(StandardCharsets.UTF_8));
        Files.write(stampFile, stamp.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** aapt v1 rejects some newer library values. */
    static String fixValues(String xml) {
        // A self-closing <id name="x"/> becomes <item type="id" name="x"/>; only tags whose sole
        // attribute is name match.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // A format on a redeclared android: attr is dropped when it comes before the name: <attr
        // format="color" name="android:textColor" becomes <attr name="android:textColor".
        xml = xml.replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
        // The same removal when format follows the name.
        xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        // Whole overlayable blocks are removed; (?s) lets a match span lines, and the lazy .*?
        // ends each match at its own closing tag.
        return xml.replaceAll("(?s)<overlayable.*?</overlayable>", "");
    }

    /**
     * Filters a generated R.java line by line: block comments are dropped, annotations are held
     * until the next kept line, the current inner class (the resource type) is tracked, and an int
     * or int[] field whose "type.name" is not in keep is dropped together with its held
     * annotation. With keep null only comments go.
     */
    static String trim(List<String> lines, Set<String> keep) {
        StringBuilder out = new StringBuilder();
        String cls = null;
        boolean comment = false, skipping = false;
        String annotation = "";
        Pattern inner = Pattern.compile("public static final class (\\w+) \\{"), field = Pattern.compile("public static final int(\\[\\])? (\\w+)\\s*=");
        for (String line : lines) {
            String t = line.trim();
            // Inside a multi-line comment every line is dropped until one contains the close.
            if (comment) { if (t.contains("*/")) comment = false; continue; }
            // A line that opens and closes a comment drops only itself.
            if (t.startsWith("/*")) { comment = !t.contains("*/"); continue; }
            // A dropped int[] whose initializer spans several lines is skipped through the line
            // ending in };.
            if (skipping) { if (t.endsWith("};")) skipping = false; continue; }
            if (t.startsWith("@")) { annotation += line + "\n"; continue; }
            Matcher c = inner.matcher(t), f = field.matcher(t);
            if (c.find()) cls = c.group(1);
            else if (f.find() && keep != null && !keep.contains(cls + "." + f.group(2))) {
                skipping = f.group(1) != null && !t.endsWith("};");
                annotation = "";
                continue;
            }
            // Class headers, braces and kept fields are written, after any annotation held for
            // them.
            out.append(annotation).append(line).append('\n');
            annotation = "";
        }
        return out.toString();
    }

    /**
     * Copies every file entry of a jar stream into dir, replacing same-named files, so a later jar
     * wins over an earlier one.
     */
    static void unjar(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // META-INF entries such as manifests and signatures are left out of the merged
                // class tree.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = dir.resolve(e.getName());
                Files.createDirectories(out.getParent());
                // Files.copy reads the current entry to its end, after which getNextEntry moves on
                // to the next one.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static List<String> list(Path file) throws IOException {
        String text = Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim() : "";
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(File.pathSeparator)));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
        return out.toByteArray();
    }

    /**
     * Deletes a tree deepest paths first, since reverse order puts children before their parent; a
     * missing directory is a no-op.
     */
    static void deleteDir(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
