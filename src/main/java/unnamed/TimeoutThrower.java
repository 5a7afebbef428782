package unnamed;

import java.util.concurrent.TimeoutException;

/** Throws a TimeoutException whose message joins the three parts; the int is the builder's initial capacity. */
public final class TimeoutThrower {
    /**
     * Example: 16, "stream ", 7, " timed out" gives the message "stream 7 timed out".
     */
    public static void throwTimeout(int capacity, Object prefix, Object streamId, Object suffix) throws TimeoutException {
        String message = new StringBuilder(capacity).append(prefix).append(streamId).append(suffix).toString();
        throw new TimeoutException(message);
    }
}
