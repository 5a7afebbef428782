/*
 * Each call returns a separate, incomplete future; nothing in this class ever completes it.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * Creates CompletableFuture instances.
 */
public final class FutureFactory {
    public static CompletableFuture newFuture() {
        return new CompletableFuture<>();
    }
}
