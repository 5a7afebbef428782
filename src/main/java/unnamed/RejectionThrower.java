/*
 * Always throws RejectedExecutionException whose message is the two arguments concatenated in
 * order.
 */
package unnamed;

import java.util.concurrent.RejectedExecutionException;

public final class RejectionThrower {
    public static void throwRejected(Object first, Object second) {
        throw new RejectedExecutionException(new StringBuilder().append(first).append(second).toString());
    }
}
