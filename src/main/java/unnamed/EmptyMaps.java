/*
 * Ignores its zzhw argument and always returns the shared immutable empty map.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzhw;

import java.util.Collections;
import java.util.Map;

public final class EmptyMaps {
    public static Map emptyMap(zzhw source) {
        return Collections.emptyMap();
    }
}
