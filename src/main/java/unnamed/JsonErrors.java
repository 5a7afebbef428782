package unnamed;

import com.google.gson.JsonSyntaxException;

/**
 * Java helper for throwing JsonSyntaxException on parse failures.
 */
public final class JsonErrors {
    /**
     * Always throws. The parts are joined with no separators, e.g. "abc", 1, 3 gives "Failed
     * parsing 'abc13".
     */
    public static void throwParseError(final Object json, final Object startIndex, final Object endIndex, final Throwable cause) {
        throw new JsonSyntaxException("Failed parsing '" + json + startIndex + endIndex, cause);
    }
}
