/*
 * Rewrites every .xml under args[0] in place. A first pass gathers the macro definitions of all
 * files, and on duplicate names the last one read wins. A second pass edits each file. In values
 * folders it turns id tags into id items, removes macro definitions, strips formats from android:
 * attrs and turns percent dimens into fraction items. In all other folders "@id/" becomes "@+id/".
 * Every file then has its @macro/ references replaced from the gathered table.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/** Rewrites, in place, what an AAR's res holds that Debian's aapt (v1) rejects: id tags, macros,
 *  formats on android: attrs in styleables, percent dimens, and forward "@id/" references in layouts. */
public class ResCompat {
    public static void main(String[] args) throws IOException {
        Path res = Paths.get(args[0]);
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
        for (Path f : files) {
            Matcher m = macro.matcher(read(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String text = read(f), out = text;
            // The parent folder's name is tested, so qualified folders such as values-v21 count as
            // values.
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            if (values) {
                out = out.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                out = out.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                out = macro.matcher(out).replaceAll("");
                // Both attribute orders are handled: <attr name="android:textColor"
                // format="color"/> and <attr format="color" name="android:textColor"/> both end up
                // as <attr name="android:textColor"/>.
                out = out.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                // For example, <dimen name="w">50%</dimen> becomes <item type="dimen" name="w"
                // format="fraction">50%</item>.
                out = out.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>",
                        "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
            } else {
                out = out.replaceAll("\"@id/", "\"@+id/");
            }
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(out);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(sb);
            out = sb.toString();
            // Files left unchanged are not written.
            if (!out.equals(text)) Files.write(f, out.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String read(Path f) throws IOException {
        return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
    }
}
