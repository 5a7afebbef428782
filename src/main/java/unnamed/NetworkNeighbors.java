/*
 * Returns a Guava Network's predecessors or successors of a node as raw Iterables.
 */
package unnamed;

import com.google.common.graph.Network;

public final class NetworkNeighbors {

    public static Iterable predecessors(Network network, Object node) {
        return network.predecessors(node);
    }

    public static Iterable successors(Network network, Object node) {
        return network.successors(node);
    }
}
