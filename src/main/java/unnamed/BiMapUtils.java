/*
 * Exposes a Guava BiMap's values view through a static helper.
 */
package unnamed;

import com.google.common.collect.BiMap;

import java.util.Collection;

public final class BiMapUtils {

    public static Collection values2(BiMap map) {
        return map.values();
    }
}
