/*
 * Creates a DelegateLastClassLoader, which searches classPath before the parent loader, after the
 * boot classes.
 */
package unnamed;

import dalvik.system.DelegateLastClassLoader;

public final class ClassLoaders {
    public static DelegateLastClassLoader createDelegateLastClassLoader(String classPath, ClassLoader parentClassLoader) {
        return new DelegateLastClassLoader(classPath, parentClassLoader);
    }
}
