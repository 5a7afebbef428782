/*
 * Always throws Kotlin's NoWhenBranchMatchedException, with no message.
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;

public final class NoWhenBranchThrower {
    public static void throwNoWhenBranchMatched() {
        throw new NoWhenBranchMatchedException();
    }
}
