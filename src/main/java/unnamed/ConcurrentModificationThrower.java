/*
 * Each call throws a new ConcurrentModificationException that carries no message.
 */
package unnamed;

import java.util.ConcurrentModificationException;

/** Throws a ConcurrentModificationException. */
public final class ConcurrentModificationThrower {
    public static void throwConcurrentModification() {
        throw new ConcurrentModificationException();
    }
}
