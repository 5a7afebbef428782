/*
 * Always throws TimeoutException with the message, " for ", then the value, e.g. "read" and 5 give
 * "read for 5".
 */
package unnamed;

import java.util.concurrent.TimeoutException;

public final class Timeouts {
    public static void throwTimeout(String message, Object value)
            throws TimeoutException {
        throw new TimeoutException(new StringBuilder(message).append(" for ").append(value).toString());
    }
}
