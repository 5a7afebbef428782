/*
 * Exposes the values view of a Commons Collections bidirectional map.
 */
package unnamed;

import java.util.Collection;

import org.apache.commons.collections4.BidiMap;

public final class BidiMapValues {
    public static Collection valuesOf(BidiMap bimap) {
        return bimap.values();
    }
}
