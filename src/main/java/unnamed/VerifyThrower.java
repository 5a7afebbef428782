/*
 * Always throws Guava's unchecked VerifyException carrying the given message.
 */
package unnamed;

import com.google.common.base.VerifyException;

public final class VerifyThrower {
    public static void fail(String str) {
        throw new VerifyException(str);
    }
}
