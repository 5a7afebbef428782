/*
 * Always throws an EOFException whose message joins the size, the expected value and the header,
 * shown after a 0x prefix.
 */
package unnamed;

import java.io.EOFException;

public final class EofThrower2 {
    public static void throwSizeMismatch(int size, long expected, Object header) throws EOFException {
        String str = "size < " + size + ": " + expected + " (to read code point prefixed 0x" + header + ")";
        throw new EOFException(str);
    }
}
