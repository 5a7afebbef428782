/*
 * Creates an empty PriorityQueue ordered by the given comparator instead of natural ordering.
 */
package unnamed;

import java.util.Comparator;
import java.util.PriorityQueue;

public final class PriorityQueues {
    public static <E> PriorityQueue<E> newPriorityQueue(final Comparator<? super E> comparator) {
        return new PriorityQueue<>(comparator);
    }

}
