/*
 * Two helpers return a sorted bidirectional map's inverse view, typed as BidiMap or as
 * OrderedBidiMap; both call inverseBidiMap.
 */
package unnamed;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.OrderedBidiMap;
import org.apache.commons.collections4.SortedBidiMap;

public final class BidiMaps {
    public static BidiMap inverseBidiMap(SortedBidiMap map) {
        return map.inverseBidiMap();
    }

    public static OrderedBidiMap inverseOrderedBidiMap(SortedBidiMap map) {
        return map.inverseBidiMap();
    }
}
