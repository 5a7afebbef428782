/*
 * Builds a resource package named "android" that declares the framework resources found in the
 * android.R classes of the jar args[0] but missing from the resource table of the APK args[1],
 * keeping the jar's ids, and writes it under args[2]. main first gathers "type/name" pairs from
 * aapt's dump of args[1]. It then reflects over the nested R class for each entry of TYPES, skips
 * names already gathered, and emits a placeholder definition from value() plus a public.xml entry
 * fixing the id. The output is values.xml, public.xml and a bare manifest.
 */
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

/** Writes a small res package "android" holding the public framework resources of android-all that
 *  Debian's framework-res.apk (API 29) lacks, at their real ids, so that newer library res links. */
public class FrameworkSupplement {
    static final String[] TYPES = {"attr", "id", "style", "string", "dimen", "color", "drawable", "integer", "bool"};

    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[2]);
        Set<String> known = new HashSet<>();
        Process p = new ProcessBuilder("aapt", "dump", "resources", args[1]).redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                int i = line.indexOf(" android:");
                // On "spec resource" lines, i + 9 skips the nine characters of " android:" and the
                // next colon ends the name, so "spec resource 0x01010000 android:attr/theme:
                // flags" yields "attr/theme".
                if (line.contains("spec resource") && i > 0) known.add(line.substring(i + 9, line.indexOf(':', i + 9)));
            }
        }
        p.waitFor();
        // The null parent makes classes resolve from the jar alone, and forName with false loads
        // each R class without running its static initializer.
        URLClassLoader loader = new URLClassLoader(new URL[]{Paths.get(args[0]).toUri().toURL()}, null);
        StringBuilder values = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
        for (String type : TYPES) {
            Class<?> c = Class.forName("android.R$" + type, false, loader);
            for (Field f : c.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                int id = f.getInt(null);
                String name = f.getName();
                // Only framework package ids are kept: 0x7f010000 >>> 24 is 0x7f and is dropped,
                // and any id whose top sixteen bits are 0x01b7 is dropped too.
                if ((id >>> 16) == 0x01b7 || (id >>> 24) != 0x01) continue;
                // R fields spell style dots as underscores, so Theme_Material becomes
                // Theme.Material before the lookup in known and in the output.
                if (type.equals("style")) name = name.replace('_', '.');
                if (known.contains(type + "/" + name)) continue;
                values.append("  ").append(value(type, name)).append('\n');
                // %08x zero-pads the id to eight hex digits, e.g. 0x0101000a.
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
            }
        }
        Files.createDirectories(out.resolve("res/values"));
        Files.write(out.resolve("res/values/values.xml"), (values + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        Files.write(out.resolve("res/values/public.xml"), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        Files.write(out.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n"
                        .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns a placeholder definition whose value is a dummy. Only the name and type are needed
     * for public.xml to bind the id. The default branch serves "bool", the last entry of TYPES.
     */
    static String value(String type, String name) {
        switch (type) {
            case "attr": return "<attr name=\"" + name + "\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>";
            case "id": return "<item type=\"id\" name=\"" + name + "\"/>";
            case "style": return "<style name=\"" + name + "\"/>";
            case "string": return "<string name=\"" + name + "\">" + name + "</string>";
            case "dimen": return "<dimen name=\"" + name + "\">0dp</dimen>";
            case "color": return "<color name=\"" + name + "\">#ff000000</color>";
            case "drawable": return "<drawable name=\"" + name + "\">#00000000</drawable>";
            case "integer": return "<integer name=\"" + name + "\">0</integer>";
            default: return "<bool name=\"" + name + "\">false</bool>";
        }
    }
}
