package unnamed;

import java.io.InvalidObjectException;

/**
 * Throws an InvalidObjectException whose message is the text, the number and a period.
 */
public final class InvalidObjectThrower {

    /**
     * Example: "size " with 3 gives the message "size 3.".
     */
    public static void throwInvalidObject(String text, int objSize) throws InvalidObjectException {
        throw new InvalidObjectException(text + objSize + '.');
    }
}
