/*
 * Appends three objects to the caller's builder, which is left changed, then always throws
 * IllegalStateException with the full text.
 */
package unnamed;

public final class StateThrower {

    public static void throwIllegalState(StringBuilder header, Object first, Object second, Object third) {
        header.append(first);
        header.append(second);
        header.append(third);
        String message = header.toString();
        throw new IllegalStateException(message);
    }
}
