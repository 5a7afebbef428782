/*
 * Creates a new ResourcesLoader on each call, with no resource providers added yet.
 */
package unnamed;

import android.content.res.loader.ResourcesLoader;

/**
 * Creates {@link ResourcesLoader} instances.
 */
public final class ResourcesLoaderFactory {
    public static ResourcesLoader createResourcesLoader() {
        return new ResourcesLoader();
    }
}
