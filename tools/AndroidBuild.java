/*
 * Build step run by Maven (exec-maven-plugin) before compiling: it does what the Android Gradle
 * plugin would do for this app, with Debian's aapt.
 *  1. unpacks each AAR's classes.jar and libs/*.jar onto the class path (androidx.test.* into
 *     target/test-classes, the others into target/classes);
 *  2. links src/main/res and the manifest with every AAR's res/ into target/app.ap_;
 *  3. writes and compiles one R class per AAR package with the linked numbers;
 *  4. writes com/android/tools/test_config.properties so that Robolectric finds the resources.
 * Usage: java tools/AndroidBuild.java <project dir>
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.tools.*;

public class AndroidBuild {
    /**
     * Passed to aapt with -I, so the app and library resources can refer to framework attributes
     * and resources without them being packaged into app.ap_.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path gen = target.resolve("android-gen"), aarRes = target.resolve("aar-res");
        Files.createDirectories(gen);
        // The list is mutable because each library's res directory is appended as a further -S
        // after the app's own directory. --output-text-symbols makes aapt write gen/R.txt, the
        // file read back after linking.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
            "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
            "-F", target.resolve("app.ap_").toString(), "-J", gen.toString(),
            "--output-text-symbols", gen.toString(), "-S", base.resolve("src/main/res").toString()));
        // Keyed by manifest package, so two AARs declaring the same package feed one R class, and
        // the sorted keys fix the order the sources are written in.
        Map<String, List<String>> symbolsByPackage = new TreeMap<>();

        File[] aars = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting makes the -S order and the order of class-file overwrites in unjar the same on
        // every run.
        Arrays.sort(aars);
        for (File aar : aars) {
            Path out = aar.getName().startsWith("androidx.test.") ? testClasses : classes;
            // Each AAR gets a directory named after its file, so equally named resource files from
            // different libraries never overwrite each other.
            Path resDir = aarRes.resolve(aar.getName()).resolve("res");
            String pkg = null;
            // Stays empty for an AAR without R.txt, which then gets no R class.
            List<String> rTxt = List.of();
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) { unjar(in, out); }
                    } else if (n.startsWith("res/") && !tooNew(n)) {
                        Path dest = resDir.resolve(n.substring(4));
                        Files.createDirectories(dest.getParent());
                        byte[] bytes = zip.getInputStream(e).readAllBytes();
                        // Only values files are rewritten, turning a self-closing id such as <id
                        // name="toolbar"/> into <item type="id" name="toolbar"/>; an id element
                        // with a body is not matched and stays as written.
                        if (n.startsWith("res/values")) {
                            bytes = new String(bytes, "UTF-8")
                                .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                .getBytes("UTF-8");
                        }
                        Files.write(dest, bytes);
                    } else if (n.equals("R.txt")) {
                        rTxt = new String(zip.getInputStream(e).readAllBytes(), "UTF-8").lines().toList();
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                        // Only the first package attribute in the manifest text is taken.
                        if (m.find()) pkg = m.group(1);
                    }
                }
            }
            // The directory exists only if at least one res entry survived the tooNew filter, so
            // AARs without resources add no -S.
            if (Files.isDirectory(resDir)) { aapt.add("-S"); aapt.add(resDir.toString()); }
            if (pkg != null && !rTxt.isEmpty()) {
                symbolsByPackage.computeIfAbsent(pkg, k -> new ArrayList<>()).addAll(rTxt);
            }
        }

        // inheritIO sends aapt's messages to the build log, and a non-zero exit stops the build
        // before any R class is written.
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Linked values: "type/name" -> value
        Map<String, String> linked = new HashMap<>();
        Map<String, String> kinds = new HashMap<>();
        // Each line is "kind type name value"; the limit of 4 keeps an array value such as "{
        // 0x7f010001, 0x7f010002 }" whole. For "int string app_name 0x7f0b0001" the key is
        // "string/app_name", the value "0x7f0b0001" and the kind "int".
        for (String line : Files.readAllLines(gen.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            linked.put(f[1] + "/" + f[2], f[3]);
            kinds.put(f[1] + "/" + f[2], f[0]);
        }

        List<File> sources = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : symbolsByPackage.entrySet()) {
            Map<String, Set<String>> byType = new TreeMap<>();
            for (String line : e.getValue()) {
                String[] f = line.split(" ", 4);
                // From a library's R.txt only the type and name are used, and names that the app
                // link lacks are dropped. The numbers always come from the linked table, and
                // duplicate names collapse in the TreeSet.
                if (f.length < 4 || !linked.containsKey(f[1] + "/" + f[2])) continue;
                byType.computeIfAbsent(f[1], k -> new TreeSet<>()).add(f[2]);
            }
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\npublic final class R {\n");
            for (Map.Entry<String, Set<String>> t : byType.entrySet()) {
                src.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String name : t.getValue()) {
                    String key = t.getKey() + "/" + name;
                    // The kind is written as the Java type, so a styleable entry becomes an int[]
                    // field whose brace-list value is a valid array initializer.
                    src.append("    public static ").append(kinds.get(key)).append(' ').append(name)
                        .append(" = ").append(linked.get(key)).append(";\n");
                }
                src.append("  }\n");
            }
            src.append("}\n");
            Path file = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, src);
            sources.add(file.toFile());
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null)) {
            // The R classes go into target/classes beside the unpacked library classes that refer
            // to them.
            boolean ok = javac.getTask(null, fm, null, List.of("-d", classes.toString(), "-nowarn"),
                null, fm.getJavaFileObjectsFromFiles(sources)).call();
            if (!ok) throw new IllegalStateException("javac failed on library R classes");
        }

        // Written under test-classes so that it is on the test class path only.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
            "android_resource_apk=" + target.resolve("app.ap_") + "\n" +
            "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n" +
            "android_custom_package=com.example.eager26\n");
    }

    /** Resource folders qualified -v30 and above use attributes that aapt v1 does not know. */
    static boolean tooNew(String entry) {
        // "res/layout-v31/a.xml" gives 31 and is skipped. "res/values-night-v30/" also matches
        // through backtracking. "res/values-v21/" and "res/values/" are kept.
        Matcher m = Pattern.compile("^res/[^/]*-v(\\d+)/").matcher(entry);
        return m.find() && Integer.parseInt(m.group(1)) >= 30;
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // Other META-INF entries are skipped. Kotlin's .kotlin_module files are kept so that
            // the module metadata travels with the classes.
            if (e.isDirectory() || (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module"))) continue;
            Path dest = out.resolve(n);
            Files.createDirectories(dest.getParent());
            // Only the current entry is copied from the stream. A class present in several AARs
            // ends up as the copy from the last AAR in sorted order.
            Files.copy(jar, dest, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
