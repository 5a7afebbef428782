package unnamed;

import android.content.ComponentName;

import androidx.core.util.Predicate;

/**
 * Predicate matching a fixed {@link ComponentName}.
 */
public final class ComponentNamePredicate2
        implements Predicate<ComponentName> {

    /**
     * Must not be null, since test calls equals on it.
     */
    public final ComponentName component;

    /**
     * @param component comparison target captured at construction
     */
    public ComponentNamePredicate2(ComponentName component) {
        this.component = component;
    }

    @Override
    public final boolean test(ComponentName candidate) {
        // A null candidate gives false.
        return this.component.equals(candidate);
    }
}
