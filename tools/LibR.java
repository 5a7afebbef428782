/*
 * Generates one R.java for each library package, with the field values aapt gave the app. args[0]
 * is the app's R.txt, read into a table keyed by "class name". args[1] lists "package path" pairs,
 * and each path is that library's own R.txt, whose names are gathered per package. The package
 * equal to args[3] is skipped. Names absent from the app table are dropped. TreeMap and TreeSet
 * keep packages, classes and fields sorted. Sources go under args[2] in package folders.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

/** Writes each library's R class (package from its AAR manifest, names from its R.txt) with the ids that
 *  aapt gave the app (target/aapt/R.txt), so that the libraries' classes find their resources. */
public class LibR {
    public static void main(String[] args) throws IOException {
        Map<String, String[]> app = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            // A limit of 4 keeps an array's brace list whole: "int[] styleable Foo { 0x7f010000,
            // 0x7f010001 }" gives f[3] "{ 0x7f010000, 0x7f010001 }", which follows "new int[]" as
            // an initializer.
            String[] f = line.split(" ", 4);
            if (f.length == 4) app.put(f[1] + " " + f[2], f);
        }
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            String[] f = line.split(" ", 2);
            if (f[0].equals(args[3])) continue;
            // If a package appears on several lines, its names merge into one set, so each field
            // is written once.
            Set<String> names = byPackage.computeIfAbsent(f[0], k -> new TreeSet<>());
            for (String r : Files.readAllLines(Paths.get(f[1]), StandardCharsets.UTF_8)) {
                String[] g = r.split(" ", 4);
                if (g.length >= 3) names.add(g[1] + " " + g[2]);
            }
        }
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String key : e.getValue()) {
                String[] f = app.get(key);
                if (f == null) continue;
                String decl = f[0].equals("int[]")
                        ? "public static int[] " + f[2] + " = new int[] " + f[3] + ";"
                        : "public static int " + f[2] + " = " + f[3] + ";";
                types.computeIfAbsent(f[1], k -> new StringBuilder()).append("    ").append(decl).append('\n');
            }
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet())
                src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            src.append("}\n");
            // Splitting on dots turns package a.b into the folder args[2]/a/b.
            Path dir = Paths.get(args[2], e.getKey().split("\\."));
            Files.createDirectories(dir);
            Files.write(dir.resolve("R.java"), src.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
