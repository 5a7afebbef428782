/*
 * Its single method always throws an IllegalArgumentException that carries no message.
 */
package unnamed;

public final class IllegalArgumentStub {
    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }
}
