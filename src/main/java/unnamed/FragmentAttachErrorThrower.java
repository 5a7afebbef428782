/*
 * Always throws IllegalStateException whose message is the prefix, the fragment's toString(), then
 * " is already attached to a FragmentManager."
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentAttachErrorThrower {
    public static void throwAlreadyAttached(String str, Fragment fragment) {
        throw new IllegalStateException(new StringBuilder().append(str).append(fragment.toString()).append(" is already attached to a FragmentManager.").toString());
    }
}
