/*
 * Ignores both arguments and always returns the immutable empty list from Collections.emptyList,
 * so no alternate names are supplied.
 */
package unnamed;

import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

public final class FieldNamingHelper {
    public static List alternateNames(FieldNamingStrategy fieldNamingStrategy, Field field) {
        return Collections.emptyList();
    }
}
