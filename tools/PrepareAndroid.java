/*
 * Turns the AARs under build/aars/<mode> into unpacked classes and, in main mode, into an aapt
 * resource package plus generated R sources. main drives everything through static fields: base
 * and build are set from the arguments first, and frameworkAttrs must be filled before
 * extractResources runs, because its rewrite step filters XML against that set. Each library's res
 * folder is copied, rewritten and passed with the app's res to one aapt run, whose R.txt supplies
 * the final ids. Those ids are checked against the hand-written R.java and then written into one R
 * class per library package.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by the pom (single-file Java program): what the Android Gradle plugin would do.
 *
 *   main: unpacks the main AARs' classes into classes/, packages app + library resources with
 *         aapt (app first, so its public.xml pins the ids R.java holds), fails when any id differs
 *         from src/main/java/com/velvanix/wear/R.java, writes one R.java per library package with
 *         the final ids, and tells Robolectric where the manifest and resource apk are.
 *   test: unpacks the test-only AARs' classes into test-classes/.
 *
 * Args: main|test basedir builddir framework-res.apk
 */
public class PrepareAndroid {
    /**
     * Absolute project and build folders, set once at the start of main and read later by
     * checkOwnIds and the output paths.
     */
    static Path base, build;
    /**
     * Attribute names the framework apk defines, without the android: prefix; it is null until
     * main loads it, so rewrite must not run earlier.
     */
    static Set<String> frameworkAttrs;
    /** Packages whose R class the first commit holds by hand. */
    static final Set<String> OWN_R = Set.of("com.velvanix.wear", "com.velvanix.shared",
            "androidx.wear.watchface.complications");
    /**
     * Matches qualifier folders ending in an API level, such as values-v31 or drawable-night-v33,
     * capturing the number after -v.
     */
    static final Pattern VERSIONED = Pattern.compile(".*-v(\\d+)$");

    /**
     * Arguments are mode, project folder, build folder and framework apk; the mode also names the
     * aars subfolder, so "test" reads build/aars/test and writes test-classes.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[1]).toAbsolutePath();
        build = Paths.get(args[2]).toAbsolutePath();
        Path frameworkRes = Paths.get(args[3]);
        boolean main = args[0].equals("main");
        Path aars = build.resolve("aars").resolve(args[0]);
        Path out = build.resolve(main ? "classes" : "test-classes");
        // Sorted by name, so the stamp text compared by unpackClasses and the -S order given to
        // aapt stay the same between runs.
        List<Path> aarFiles = list(aars, ".aar");
        unpackClasses(aarFiles, out);
        // Test mode ends here: resources and R classes come only from the main AARs.
        if (!main) return;

        // Loaded before any extractResources call, since rewrite consults this set.
        frameworkAttrs = frameworkAttrs(frameworkRes);
        Path work = build.resolve("android");
        Path libRes = work.resolve("lib-res");
        // Cleared first because extractResources copies R.txt without replacing, which would throw
        // if an earlier run left that file in place.
        deleteTree(libRes);
        Map<String, List<Path>> rTxtByPackage = new TreeMap<>();
        List<String> resArgs = new ArrayList<>(List.of("-S", base.resolve("src/main/res").toString()));
        for (Path aar : aarFiles) {
            // For example core.aar is unpacked into lib-res/core.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = libRes.resolve(name);
            String pkg = extractResources(aar, dir);
            if (Files.isDirectory(dir.resolve("res"))) resArgs.addAll(List.of("-S", dir.resolve("res").toString()));
            // Only an AAR with a manifest package, an R.txt and no hand-written R class gets a
            // generated R; AARs declaring the same package share one list and so one R.java.
            if (pkg != null && Files.exists(dir.resolve("R.txt")) && !OWN_R.contains(pkg)) {
                rTxtByPackage.computeIfAbsent(pkg, k -> new ArrayList<>()).add(dir.resolve("R.txt"));
            }
        }

        // aapt v1 (API 29 framework) does not know foregroundServiceType="health"; Robolectric
        // reads the original manifest.
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // The regex takes the attribute together with the whitespace before it, wherever it occurs
        // in the manifest.
        Path aaptManifest = work.resolve("AndroidManifest.xml");
        Files.writeString(aaptManifest, Files.readString(manifest)
                .replaceAll("\\s*android:foregroundServiceType=\"[^\"]*\"", ""));
        Path gen = work.resolve("aapt-gen");
        Files.createDirectories(gen);
        Path apk = work.resolve("resources.ap_");
        // -I links against the framework apk so android: references resolve, -F writes the
        // resource apk, -J puts aapt's own R.java into aapt-gen, and --output-text-symbols writes
        // the R.txt into work that is read below.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "--no-version-vectors", "-M", aaptManifest.toString(), "-I", frameworkRes.toString(),
                "-F", apk.toString(), "-J", gen.toString(), "--output-text-symbols", work.toString()));
        cmd.addAll(resArgs);
        // inheritIO shows aapt's messages in the build log; a nonzero exit stops the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) fail("aapt failed");

        Map<String, String> ids = new HashMap<>(); // "type/name" -> 0x7f...
        // Lines look like "int drawable icon 0x7f080001", split into at most four fields; int[]
        // lines fail the first test, and styleable children are skipped because their values are
        // indices, not ids.
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f[0].equals("int") && !f[1].equals("styleable")) ids.put(f[1] + "/" + f[2], f[3]);
        }
        // Runs before generated-sources/r is cleared, so a mismatch exits with the earlier
        // generated sources left as they were.
        checkOwnIds(ids);

        Path rOut = build.resolve("generated-sources/r");
        deleteTree(rOut);
        for (Map.Entry<String, List<Path>> e : rTxtByPackage.entrySet()) writeR(e.getKey(), e.getValue(), ids, rOut);

        // This file sits on the test classpath, naming the unstripped manifest, the apk aapt just
        // built and the package whose R class the resources belong to.
        Path cfg = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.velvanix.wear\n");
    }

    /**
     * Prints the message and exits with status 1 at once, so callers need no return after it.
     */
    static void fail(String msg) {
        System.err.println("PrepareAndroid: " + msg);
        System.exit(1);
    }

    /**
     * A missing folder gives an empty list, so a mode with no AARs unpacks nothing and leaves no
     * stamp unchanged work.
     */
    static List<Path> list(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    /** classes.jar and libs/*.jar of each AAR into out; skipped when the same AARs were unpacked. */
    static void unpackClasses(List<Path> aars, Path out) throws IOException {
        // The stamp holds the AAR file names joined by newlines; an identical list skips the whole
        // unpack, even if an AAR changed under the same name.
        Path stamp = out.resolve(".aars-unpacked");
        String names = aars.stream().map(a -> a.getFileName().toString()).collect(Collectors.joining("\n"));
        if (Files.exists(stamp) && Files.readString(stamp).equals(names)) return;
        Files.createDirectories(out);
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzipJar(zip.getInputStream(e), out);
                    }
                }
            }
        }
        // Written only after every AAR was unpacked, so an interrupted run unpacks again next
        // time.
        Files.writeString(stamp, names);
    }

    static void unzipJar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        // Directory entries are skipped since createDirectories makes parents as needed;
        // module-info.class and META-INF files other than Kotlin module files are dropped, and a
        // later jar's file overwrites an earlier one at the same path.
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.endsWith("module-info.class")) continue;
            if (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module")) continue;
            Path target = out.resolve(n);
            Files.createDirectories(target.getParent());
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Copies an AAR's res/ (rewritten for aapt v1) and R.txt into dir; returns its package.
     * Folders for API levels above the framework's 29 are left out, and so are attributes that
     * framework lacks.
     */
    static String extractResources(Path aar, Path dir) throws IOException {
        // Stays null when the AAR has no manifest or its manifest has no package attribute, and
        // main then makes no R.java for it.
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                } else if (n.equals("R.txt")) {
                    Files.createDirectories(dir);
                    Files.copy(zip.getInputStream(e), dir.resolve("R.txt"));
                } else if (n.startsWith("res/")) {
                    // For res/values-v31/values.xml the folder is values-v31, above 29, so the
                    // file is skipped; folders without a -v number are always kept.
                    String folder = n.split("/")[1];
                    Matcher v = VERSIONED.matcher(folder);
                    if (v.matches() && Integer.parseInt(v.group(1)) > 29) continue;
                    Path target = dir.resolve(n);
                    Files.createDirectories(target.getParent());
                    byte[] bytes = zip.getInputStream(e).readAllBytes();
                    // Only .xml files are rewritten; images and other files are copied byte for
                    // byte.
                    if (n.endsWith(".xml")) bytes = rewrite(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Files.write(target, bytes);
                }
            }
        }
        return pkg;
    }

    /**
     * Style items naming an android: attribute, self-closed or with a body; DOTALL lets the body
     * span lines, and the lazy .*? stops at the first </item>.
     */
    static final Pattern ANDROID_ITEM = Pattern.compile("\\s*<item name=\"android:(\\w+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);
    /**
     * Self-closed references to an android: attribute, as inside a declare-styleable.
     */
    static final Pattern ANDROID_ATTR_DECL = Pattern.compile("\\s*<attr name=\"android:(\\w+)\"\\s*/>");
    /**
     * XML attributes in the android namespace on any element, with the whitespace before them.
     */
    static final Pattern ANDROID_XML_ATTR = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"");
    /**
     * <id name="x"/> tags, which rewrite turns into the <item name="x" type="id"/> form.
     */
    static final Pattern ID_DECL = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");

    /**
     * Ids are converted first, then items, attr references and XML attributes are each removed
     * only when frameworkAttrs lacks the name; an <item name="android:fooBar">…</item> vanishes
     * when the framework has no fooBar.
     */
    static String rewrite(String xml) {
        xml = ID_DECL.matcher(xml).replaceAll("<item name=\"$1\" type=\"id\"/>");
        xml = dropUnknown(ANDROID_ITEM, xml);
        xml = dropUnknown(ANDROID_ATTR_DECL, xml);
        return dropUnknown(ANDROID_XML_ATTR, xml);
    }

    /**
     * Group 1 is the attribute name; a known one keeps the whole match, quoted so $ or \ inside it
     * is not read as a group reference, and an unknown one becomes the empty string.
     */
    static String dropUnknown(Pattern p, String xml) {
        return p.matcher(xml).replaceAll(m ->
                frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
    }

    /**
     * Collects each name following android:attr/ in aapt's resource dump of the framework apk; the
     * output is read to the end before waitFor.
     */
    static Set<String> frameworkAttrs(Path frameworkRes) throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", frameworkRes.toString()).start();
        Set<String> attrs = new HashSet<>();
        Matcher m = Pattern.compile("android:attr/(\\w+)").matcher(new String(p.getInputStream().readAllBytes()));
        while (m.find()) attrs.add(m.group(1));
        p.waitFor();
        return attrs;
    }

    /** Every id of the hand-written R.java must be the id aapt gave. */
    static void checkOwnIds(Map<String, String> ids) throws IOException {
        // type holds the last nested class name seen, so each field line under it becomes the key
        // type/name used in the aapt map.
        String type = null;
        List<String> wrong = new ArrayList<>();
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static int (\\w+) = (\\d+);");
        for (String line : Files.readAllLines(base.resolve("src/main/java/com/velvanix/wear/R.java"))) {
            Matcher c = cls.matcher(line);
            if (c.find()) type = c.group(1);
            Matcher f = field.matcher(line);
            if (f.find()) {
                // R.java holds decimal ints, so 2131034113 is formatted as 0x7f050001, the
                // lowercase eight-digit form R.txt uses, and the strings compare directly.
                String want = String.format("0x%08x", Long.parseLong(f.group(2)));
                String got = ids.get(type + "/" + f.group(1));
                // A name aapt never produced gives got as null, reported as "aapt null"; all
                // mismatches are gathered before one failure.
                if (!want.equals(got)) wrong.add(type + "/" + f.group(1) + ": R.java " + want + ", aapt " + got);
            }
        }
        if (!wrong.isEmpty()) fail("resource ids differ from R.java:\n  " + String.join("\n  ", wrong));
    }

    /** R.java for a library package, from its R.txt, with the ids aapt gave. */
    static void writeR(String pkg, List<Path> rTxts, Map<String, String> ids, Path rOut) throws IOException {
        // Type name to sorted field name to id text, so each generated class lists its fields
        // alphabetically.
        Map<String, TreeMap<String, String>> types = new TreeMap<>();
        Map<String, List<String[]>> styleables = new TreeMap<>(); // name -> {attr, id}
        for (Path rTxt : rTxts) {
            List<String> libIds = List.of();
            String current = null;
            for (String line : Files.readAllLines(rTxt)) {
                String[] f = line.split(" ", 4);
                // Lines with fewer than four fields are skipped.
                if (f.length < 4) continue;
                if (f[0].equals("int[]")) {
                    current = f[2];
                    // An int[] line opens a styleable; with braces and spaces removed, "{
                    // 0x010100f2, 0x7f030004 }" gives two ids, and "{ }" gives an empty list.
                    libIds = Arrays.stream(f[3].replaceAll("[{}\\s]", "").split(","))
                            .filter(s -> !s.isEmpty()).collect(Collectors.toList());
                    styleables.put(current, new ArrayList<>());
                } else if (f[1].equals("styleable")) {
                    // Children follow their array: Name_attr = index into it. Framework attrs
                    // keep their id; the library's own take the final one.
                    String attr = f[2].substring(current.length() + 1);
                    // For array Foo, the line "int styleable Foo_bar 1" takes libIds[1]; since bar
                    // does not start with android_, aapt's attr/bar id replaces it when aapt has
                    // one.
                    String id = libIds.get(Integer.parseInt(f[3].trim()));
                    if (!attr.startsWith("android_")) id = ids.getOrDefault("attr/" + attr, id);
                    styleables.get(current).add(new String[] {attr, id});
                } else {
                    // Other types take aapt's final id for type/name and keep the library's value
                    // when aapt has none; a name found in several R.txt files keeps the last one
                    // read.
                    types.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], ids.getOrDefault(f[1] + "/" + f[2], f[3]));
                }
            }
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, TreeMap<String, String>> t : types.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n");
            t.getValue().forEach((n, v) -> sb.append("    public static int ").append(n).append(" = ").append(v).append(";\n"));
            sb.append("  }\n");
        }
        sb.append("  public static final class styleable {\n");
        for (Map.Entry<String, List<String[]>> a : styleables.entrySet()) {
            // Attribute arrays must be sorted by id; the indices follow the sorted order.
            List<String[]> attrs = a.getValue();
            // Long.decode reads the 0x ids; {0x7f030004, 0x010100f2} is reordered to {0x010100f2,
            // 0x7f030004}, and the child indices written below become 0 and 1 in that order.
            attrs.sort(Comparator.comparingLong(x -> Long.decode(x[1])));
            sb.append("    public static int[] ").append(a.getKey()).append(" = { ")
                    .append(attrs.stream().map(x -> x[1]).collect(Collectors.joining(", "))).append(" };\n");
            for (int i = 0; i < attrs.size(); i++) {
                sb.append("    public static int ").append(a.getKey()).append('_').append(attrs.get(i)[0]).append(" = ").append(i).append(";\n");
            }
        }
        sb.append("  }\n}\n");
        // A package such as androidx.core ends up in androidx/core/R.java under
        // generated-sources/r.
        Path file = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, sb.toString());
    }

    /**
     * Reverse order puts the deepest paths first, so each folder is already empty when it is
     * deleted; a missing folder is left alone.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
