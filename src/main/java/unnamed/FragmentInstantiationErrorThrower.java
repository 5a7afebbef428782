/*
 * Always throws Fragment.InstantiationException with "Unable to instantiate fragment " plus name
 * and detail as message, keeping the given exception as cause.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentInstantiationErrorThrower {
    public static void throwInstantiation(Object name, Object detail, Exception exc) {
        throw new Fragment.InstantiationException(new StringBuilder().append("Unable to instantiate fragment ").append(name).append(detail).toString(), exc);
    }
}
