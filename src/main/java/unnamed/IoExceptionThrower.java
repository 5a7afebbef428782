/*
 * Throws an IOException whose message is str followed by String.valueOf(obj), with th as cause,
 * from a method that declares no checked exception.
 */
package unnamed;

import java.io.IOException;

public final class IoExceptionThrower {
    public static void throwIoException(String str, Object obj, Throwable th) {
        // the checked IOException is rethrown without being declared
        throw IoExceptionThrower.<RuntimeException>sneakyThrow(new IOException(str.concat(String.valueOf(obj)), th));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
