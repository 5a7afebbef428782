/*
 * Static wrappers returning a Guava value graph's predecessors and successors of a node; the node
 * must be in the graph.
 */
package unnamed;

import com.google.common.graph.ValueGraph;

public final class ValueGraphNeighbors {
    public static Iterable predecessorsOf(ValueGraph graph, Object node) {
        return graph.predecessors(node);
    }

    public static Iterable successorsOf(ValueGraph graph, Object node) {
        return graph.successors(node);
    }
}
