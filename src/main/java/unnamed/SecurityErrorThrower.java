/*
 * Throws GeneralSecurityException, a checked exception, from a method that declares no throws
 * clause.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class SecurityErrorThrower {

    public static void throwSecurityException(String message) {
        try {
            throw new GeneralSecurityException(message);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    /**
     * Casting to the type parameter lets the checked exception pass undeclared; the
     * RuntimeException return type is never actually produced.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
