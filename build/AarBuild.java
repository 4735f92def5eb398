import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec) before compiling: Maven puts no AAR on a class path, so this
 * unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes into
 * target/classes (the app's) or target/test-classes (test-only ones), compiles every res/ with the
 * app's by Debian's aapt into target/resources.ap_ and R sources, and writes the properties file
 * through which Robolectric finds the app's manifest and resources.
 */
public class AarBuild {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath(), target = base.resolve("target");
        Path unpacked = target.resolve("aars/unpacked");
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        Set<String> mainNames = new HashSet<>();
        for (Path aar : list(target.resolve("aars/main"))) {
            mainNames.add(aar.getFileName().toString());
            Path dir = unpacked.resolve(aar.getFileName().toString());
            unzip(aar, dir);
            copyClasses(dir, target.resolve("classes"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && list(res).size() > 0) resDirs.add(res.toString());
            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                    .matcher(new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), "UTF-8"));
            if (m.find()) packages.add(m.group(1));
        }
        for (Path aar : list(target.resolve("aars/test"))) {
            if (mainNames.contains(aar.getFileName().toString())) continue;
            Path dir = unpacked.resolve(aar.getFileName().toString());
            unzip(aar, dir);
            copyClasses(dir, target.resolve("test-classes"));
        }

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) { cmd.add("-S"); cmd.add(res); }
        cmd.addAll(Arrays.asList("-I", FRAMEWORK, "-F", target.resolve("resources.ap_").toString(),
                "-J", gen.toString(), "--extra-packages", String.join(":", packages)));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Properties p = new Properties();
        p.setProperty("android_merged_manifest", manifest.toString());
        p.setProperty("android_resource_apk", target.resolve("resources.ap_").toString());
        p.setProperty("android_custom_package", "com.jalvono.agilebio.lcstoragemanagerv2");
        try (OutputStream out = Files.newOutputStream(config)) { p.store(out, null); }
    }

    static List<Path> list(Path dir) throws IOException {
        List<Path> paths = new ArrayList<>();
        if (Files.isDirectory(dir)) try (DirectoryStream<Path> s = Files.newDirectoryStream(dir)) { s.forEach(paths::add); }
        Collections.sort(paths);
        return paths;
    }

    /** Puts classes.jar and libs/*.jar of an unpacked AAR into a classes folder. */
    static void copyClasses(Path aarDir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        jars.add(aarDir.resolve("classes.jar"));
        jars.addAll(list(aarDir.resolve("libs")));
        for (Path jar : jars) if (Files.isRegularFile(jar) && jar.toString().endsWith(".jar")) unzip(jar, classes);
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = into.resolve(e.getName()).normalize();
                if (!out.startsWith(into) || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
