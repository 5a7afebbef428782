/*
 * Helper whose only method always throws a new InterruptedException.
 */
package unnamed;

public final class InterruptUtil {
        public static void throwInterrupted() throws InterruptedException {
            throw new InterruptedException();
        }
}
