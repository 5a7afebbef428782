/*
 * Wraps a Commons set-valued map: get returns a key's values, and remove deletes the key and
 * returns its values.
 */
package unnamed;

import java.util.Collection;

import org.apache.commons.collections4.SetValuedMap;

public final class SetValuedMapViews {
    public static Collection getValues(SetValuedMap setvaluedmap, Object k) {
        return setvaluedmap.get(k);
    }

    public static Collection removeValues(SetValuedMap setvaluedmap, Object k) {
        return setvaluedmap.remove(k);
    }
}
