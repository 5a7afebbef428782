/*
 * Throws a checked IOException, message prefix plus suffix, without declaring it: the catch
 * rethrows it through a generic cast that is erased at run time.
 */
package unnamed;

import java.io.IOException;

public final class SneakyIoThrower {
    public static void throwSneakyIo(String prefix, Object suffix) {
        try {
            StringBuilder message = new StringBuilder(prefix);
            throw new IOException(message.append(suffix).toString());
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
        throw (T) e;
    }
}
