/*
 * Throws a RuntimeException whose message is "Serializing " followed by subject and detail, with e
 * as its cause; length only presizes the builder.
 */
package unnamed;

public final class SerializationErrors {

    public static void throwSerializationError(int length, Object subject, Object detail, Throwable e) {
        StringBuilder sb = new StringBuilder(length);
        sb.append("Serializing ");
        sb.append(subject);
        sb.append(detail);
        throw new RuntimeException(sb.toString(), e);
    }
}
