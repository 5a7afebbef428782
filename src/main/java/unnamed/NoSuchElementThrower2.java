/*
 * Each call throws a new NoSuchElementException that carries no message.
 */
package unnamed;

import java.util.NoSuchElementException;

/** Throws a NoSuchElementException. */
public final class NoSuchElementThrower2 {
    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }
}
