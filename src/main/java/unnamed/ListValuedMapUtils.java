/*
 * Static helpers that return, or remove and return, all values stored under a key in a list-valued
 * map.
 */
package unnamed;

import java.util.Collection;

import org.apache.commons.collections4.ListValuedMap;

public final class ListValuedMapUtils {

    public static Collection getValues(ListValuedMap map, Object key) {
        return map.get(key);
    }

    public static Collection removeValues(ListValuedMap map, Object key) {
        return map.remove(key);
    }
}
