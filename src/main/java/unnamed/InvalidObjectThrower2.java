/*
 * Always throws an InvalidObjectException whose message is the prefix followed directly by the
 * value, e.g. "size: " and 3 give "size: 3".
 */
package unnamed;

import java.io.InvalidObjectException;

public final class InvalidObjectThrower2 {

    public static void throwInvalidObject(String prefix, int value) throws InvalidObjectException {
        throw new InvalidObjectException(new StringBuilder(prefix)
                .append(value).toString());
    }
}
