/*
 * Thin static wrappers that return the successors or predecessors of a node in a Guava Graph.
 */
package unnamed;

import com.google.common.graph.Graph;

public final class GraphNeighbors {
    public static Iterable successors(Graph graph, Object node) {
        return graph.successors(node);
    }

    public static Iterable predecessors(Graph graph, Object node) {
        return graph.predecessors(node);
    }
}
