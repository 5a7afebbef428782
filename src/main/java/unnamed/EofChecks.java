/*
 * Always throws an EOFException whose message holds the limit and the buffer's string form.
 */
package unnamed;

import java.io.EOFException;

public final class EofChecks {

    public static void failNotFound(long limit, Object buffer) throws EOFException {
        throw new EOFException("\\n not found: limit=" + limit + " content=" + buffer + "…");
    }
}
