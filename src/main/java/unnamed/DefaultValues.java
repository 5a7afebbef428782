/*
 * Returns value unless it is null, else defaultObj, throwing NullPointerException when both are
 * null.
 */
package unnamed;

import java.util.Objects;

public final class DefaultValues {

    public static Object orDefault(Object value, Object defaultObj) {
        return value != null ? value : Objects.requireNonNull(defaultObj, "defaultObj");
    }
}
