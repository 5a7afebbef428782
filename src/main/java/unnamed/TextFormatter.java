package unnamed;

import androidx.core.text.HtmlCompat;

/**
 * Turns the HTML text of a remote string into styled text for a TextView.
 */
public class TextFormatter {

    public static CharSequence fromHtml(String html) {
        // Null becomes empty text; legacy mode separates block elements with blank lines.
        return HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
