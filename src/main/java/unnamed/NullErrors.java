/*
 * Joins the message with the two values, without separators, and throws a NullPointerException
 * carrying that text.
 */
package unnamed;

public final class NullErrors {
    public static void throwNullPointer(String message, Object message2, Object value3) {
        StringBuilder finalmessage = new StringBuilder(message);
        finalmessage.append(message2).append(value3);

        // Create and throw the NullPointerException
        throw new NullPointerException(finalmessage.toString());
    }
}
