/*
 * Static helpers over a Firebase ComponentContainer. The Class overloads wrap the class with
 * Qualified.unqualified and then ask the container for the instance, a Deferred, a Provider, a set
 * or a set provider. getSetFromProvider resolves the set provider immediately instead of returning
 * it.
 */
package unnamed;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Set;

public final class ComponentContainerUtils {
    public static Object getNullableDeferred(ComponentContainer componentContainer, Qualified qualified) {
        Provider provider = componentContainer.getProvider(qualified);
        // A missing provider yields null. Otherwise get() resolves the instance at call time and
        // returns it instead of the Provider.
        if (provider == null) {
            return null;
        }
        return provider.get();
    }

    public static Object getService(ComponentContainer componentContainer, Class cls) {
        return componentContainer.get(Qualified.unqualified(cls));
    }

    public static Deferred getDeferredService(ComponentContainer componentContainer, Class cls) {
        return componentContainer.getDeferred(Qualified.unqualified(cls));
    }

    public static Provider getProviderService(ComponentContainer componentContainer, Class cls) {
        return componentContainer.getProvider(Qualified.unqualified(cls));
    }

    public static Set getSetFromProvider(ComponentContainer componentContainer, Qualified qualified) {
        return (Set) componentContainer.setOfProvider(qualified).get();
    }

    public static Set getSetService(ComponentContainer componentContainer, Class cls) {
        return componentContainer.setOf(Qualified.unqualified(cls));
    }

    public static Provider getSetProvider(ComponentContainer componentContainer, Class cls) {
        return componentContainer.setOfProvider(Qualified.unqualified(cls));
    }
}
