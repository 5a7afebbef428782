/*
 * Returns a Guava sorted multiset's elementSet view of distinct elements, typed either as a plain
 * Set or as a SortedSet.
 */
package unnamed;

import com.google.common.collect.SortedMultiset;

import java.util.Set;
import java.util.SortedSet;

public final class MultisetElements {

    public static Set getElementSet(SortedMultiset sortedMultiset) {
        return sortedMultiset.elementSet();
    }

    public static SortedSet getSortedElementSet(SortedMultiset sortedMultiset) {
        return sortedMultiset.elementSet();
    }
}
