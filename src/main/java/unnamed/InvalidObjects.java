/*
 * Always throws InvalidObjectException with the value's text followed by number, e.g. "size=" and
 * 3 give "size=3"; capacity only presizes the builder.
 */
package unnamed;

import java.io.InvalidObjectException;

public final class InvalidObjects {
    public static void throwInvalidObject(
            int capacity,
            Object value,
            int number)
            throws InvalidObjectException {
        throw new InvalidObjectException(new StringBuilder(capacity).append(value).append(number).toString());
    }
}
