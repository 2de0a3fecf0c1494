/*
 * Prepares Android libraries for a JVM build and test run. main lists the AAR files and passes
 * each to unpack. unpack extracts the archive once per stamp, copies its jars' classes through
 * extractClasses (which rewrites constant pools in jetify) and rewrites its res folder with
 * rewriteRes. main then collects each library's resource folder and manifest package and starts
 * one aapt process. That process writes the R sources and the resources APK.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin, generate-sources) with the JDK's single-file launcher.
 * Unpacks every AAR that maven-dependency-plugin copied, puts its classes on the class path
 * (extracted into target/classes or target/test-classes), rewrites its res for Debian's aapt 1,
 * and runs aapt once to make R for the app and every library package plus the resources APK
 * that Robolectric loads. Like the Android build's jetifier, it points library classes' references
 * to the old support library at their androidx classes (OneSignal 3 is built against both).
 */
public class AndroidPrep {
    /**
     * Matches a self-closing id declaration in values XML so that rewriteRes can restate it as an
     * item of type id.
     */
    private static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Pairs of internal class-name prefixes, old to new. jetify applies them as plain substring
     * replacements, so inner classes such as NotificationCompat$Builder and descriptors such as
     * Landroid/support/v4/app/Fragment; are renamed too.
     */
    private static final String[][] JETIFY = {
            {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
            {"android/support/v4/app/DialogFragment", "androidx/fragment/app/DialogFragment"},
            {"android/support/v4/app/NotificationCompat", "androidx/core/app/NotificationCompat"},
            {"android/support/v4/app/NotificationManagerCompat", "androidx/core/app/NotificationManagerCompat"},
            {"android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"},
            {"android/support/v4/app/JobIntentService", "androidx/core/app/JobIntentService"},
            {"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
            {"android/support/v4/widget/PopupWindowCompat", "androidx/core/widget/PopupWindowCompat"},
            {"android/support/v4/widget/ViewDragHelper", "androidx/customview/widget/ViewDragHelper"},
            {"android/support/v4/content/WakefulBroadcastReceiver", "androidx/legacy/content/WakefulBroadcastReceiver"},
            {"android/support/v7/widget/CardView", "androidx/cardview/widget/CardView"},
            {"android/support/v7/app/AppCompatActivity", "androidx/appcompat/app/AppCompatActivity"},
            {"android/support/customtabs/CustomTabs", "androidx/browser/customtabs/CustomTabs"}};
    /**
     * Matches a self-closing declaration of an android: attribute that also carries a format, in
     * either attribute order; group 1 or group 2 holds the name.
     */
    private static final Pattern ANDROID_ATTR = Pattern.compile(
            "<attr\\s+(?:format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"|name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\")\\s*/>");

    /**
     * Each argument is key=value split at the first '='; an argument without '=' makes
     * substring(0, -1) throw.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (String arg : args) {
            int i = arg.indexOf('=');
            a.put(arg.substring(0, i), arg.substring(i + 1));
        }
        File work = new File(a.get("work"));
        List<File> resDirs = new ArrayList<>();
        TreeSet<String> packages = new TreeSet<>();
        for (File aar : aars(a.get("mainAars"))) {
            File dir = unpack(aar, work, new File(a.get("mainClasses")));
            File res = new File(dir, "res-aapt1");
            if (res.isDirectory()) {
                resDirs.add(res);
            }
            File rTxt = new File(dir, "R.txt");
            // File.length is 0 for a missing R.txt, so only libraries that define resources add
            // their manifest package to the aapt --extra-packages list.
            if (rTxt.length() > 0) {
                packages.add(manifestPackage(new File(dir, "AndroidManifest.xml")));
            }
        }
        // Test AARs only supply classes; their resources are not added to the aapt run.
        for (File aar : aars(a.get("testAars"))) {
            unpack(aar, work, new File(a.get("testClasses")));
        }
        File gen = new File(a.get("genDir"));
        gen.mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", a.get("manifest"), "-I", a.get("frameworkApk"), "-S", a.get("appRes")));
        for (File res : resDirs) {
            cmd.add("-S");
            cmd.add(res.getPath());
        }
        // The TreeSet keeps the package list sorted and free of duplicates, for example "a.b:c.d".
        cmd.addAll(Arrays.asList("-J", gen.getPath(), "-F", a.get("apk"), "--extra-packages", String.join(":", packages)));
        Files.write(new File(work, "aapt-command.txt").toPath(), String.join(" ", cmd).getBytes(StandardCharsets.UTF_8));
        // inheritIO sends aapt's output to this process's console; a non-zero exit fails the build
        // step.
        int code = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (code != 0) {
            throw new IllegalStateException("aapt failed with exit code " + code);
        }
    }

    /**
     * A missing directory gives a null listing and thus no AARs. Sorting fixes the order of the -S
     * folders that main passes to aapt.
     */
    private static File[] aars(String dir) {
        File[] files = new File(dir).listFiles((d, name) -> name.endsWith(".aar"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static File unpack(File aar, File work, File classes) throws IOException {
        File dir = new File(work, "aar/" + aar.getName().replaceAll("\\.aar$", ""));
        File stamp = new File(dir, ".stamp");
        // The stamp ties the cached unpack to the AAR's size, modification time and class output
        // folder. If any of them changes, the AAR is extracted again.
        String mark = aar.length() + ":" + aar.lastModified() + ":" + classes.getAbsolutePath() + ":jetified";
        if (stamp.isFile() && new String(Files.readAllBytes(stamp.toPath()), StandardCharsets.UTF_8).equals(mark)
                && classes.isDirectory()) {
            return dir;
        }
        // Clearing the folder is required because Files.copy without REPLACE_EXISTING throws if a
        // file already exists.
        deleteTree(dir);
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                if (e.isDirectory()) {
                    continue;
                }
                File out = new File(dir, e.getName());
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(e)) {
                    Files.copy(in, out.toPath());
                }
            }
        }
        File jar = new File(dir, "classes.jar");
        if (jar.isFile()) {
            extractClasses(jar, classes);
        }
        File[] libs = new File(dir, "libs").listFiles((d, name) -> name.endsWith(".jar"));
        if (libs != null) {
            for (File lib : libs) {
                extractClasses(lib, classes);
            }
        }
        File res = new File(dir, "res");
        if (res.isDirectory()) {
            rewriteRes(res, new File(dir, "res-aapt1"));
        }
        // The stamp is written only after every step has succeeded, so an interrupted run extracts
        // again next time.
        Files.write(stamp.toPath(), mark.getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    private static void extractClasses(File jar, File classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar.toPath()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String name = e.getName();
                // Skips directory entries, manifests, jar signature files and module-info. It also
                // skips framework classes under android/, keeping android/support/.
                if (e.isDirectory() || name.startsWith("META-INF/MANIFEST") || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")
                        || name.endsWith("module-info.class")
                        || (name.startsWith("android/") && !name.startsWith("android/support/"))) {
                    continue;
                }
                File out = new File(classes, name);
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // Names starting with "android" include both android/support/ and androidx/,
                    // so the library classes that the renames point to are copied unchanged; only
                    // other classes go through jetify.
                    if (name.endsWith(".class") && !name.startsWith("android")) {
                        os.write(jetify(in.readAllBytes()));
                    } else {
                        in.transferTo(os);
                    }
                }
            }
        }
    }

    /**
     * Rewrites the class file's UTF-8 constants (class names and descriptors) by JETIFY; the rest
     * of the file does not depend on their lengths.
     */
    private static byte[] jetify(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(bytes.length + 256);
        DataOutputStream out = new DataOutputStream(buffer);
        // readLong reads the 4-byte magic number and the two 2-byte version fields together and
        // copies them unchanged.
        out.writeLong(in.readLong());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Constant pool entries are numbered from 1 to count - 1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            // Tag 1 is a UTF-8 constant. Decoding as ISO-8859-1 maps each byte to one char, so
            // non-ASCII modified UTF-8 bytes pass through unchanged. Because the replacements are
            // ASCII, text.length() equals the new byte length.
            if (tag == 1) {
                byte[] utf = new byte[in.readUnsignedShort()];
                in.readFully(utf);
                String text = new String(utf, StandardCharsets.ISO_8859_1);
                for (String[] rename : JETIFY) {
                    text = text.replace(rename[0], rename[1]);
                }
                out.writeShort(text.length());
                out.write(text.getBytes(StandardCharsets.ISO_8859_1));
                continue;
            }
            // Sizes of the non-UTF-8 entries follow the class file format. Long and Double take 8
            // bytes, a MethodHandle takes 3, and Class, String, MethodType, Module and Package
            // take 2. The rest, such as field and method references, name-and-type and dynamic
            // entries, take 4.
            int size = tag == 5 || tag == 6 ? 8 : tag == 15 ? 3 : tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20 ? 2 : 4;
            byte[] data = new byte[size];
            in.readFully(data);
            out.write(data);
            // Long and Double entries use two pool slots, so the index skips one. For example, a
            // Long at index 5 makes the next entry index 7.
            if (size == 8) {
                i++;
            }
        }
        // Everything after the constant pool refers to entries by index, not by byte offset, so it
        // is copied unchanged.
        in.transferTo(out);
        return buffer.toByteArray();
    }

    private static void rewriteRes(File res, File out) throws IOException {
        for (File typeDir : res.listFiles()) {
            // Folders named values or values-* hold definitions; all other folders hold layouts
            // and similar files that reference ids.
            boolean values = typeDir.getName().startsWith("values");
            for (File f : typeDir.listFiles()) {
                File target = new File(out, typeDir.getName() + "/" + f.getName());
                target.getParentFile().mkdirs();
                if (!f.getName().endsWith(".xml")) {
                    // Non-XML files such as images are copied byte for byte.
                    Files.copy(f.toPath(), target.toPath());
                    continue;
                }
                String xml = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                if (values) {
                    // For example, <id name="title"/> becomes <item type="id" name="title"/>.
                    xml = ID_TAG.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    Matcher m = ANDROID_ATTR.matcher(xml);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        // Drops the format from an android: attribute, so <attr format="color"
                        // name="android:textColor"/> becomes <attr name="android:textColor"/>.
                        String name = m.group(1) != null ? m.group(1) : m.group(2);
                        m.appendReplacement(sb, "<attr name=\"" + name + "\"/>");
                    }
                    m.appendTail(sb);
                    xml = sb.toString();
                } else {
                    // Turns id references into declarations, so "@id/title" becomes "@+id/title"
                    // and aapt creates the id if no values file defines it.
                    xml = xml.replace("\"@id/", "\"@+id/");
                }
                Files.write(target.toPath(), xml.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static String manifestPackage(File manifest) throws IOException {
        String xml = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
        // Takes the first package="..." in the file; a manifest without one stops the build.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    /**
     * Deletes depth first, because a directory must be empty before it can be deleted. A missing
     * path lists as null and is skipped, and failed deletes are ignored.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
