/*
 * Builds an InMemoryDexClassLoader over the given in-memory dex buffers, using the given parent
 * loader for delegation.
 */
package unnamed;

import dalvik.system.InMemoryDexClassLoader;

import java.nio.ByteBuffer;

public final class DexLoaders {

    public static InMemoryDexClassLoader createInMemoryLoader(final ByteBuffer[] dexBuffers, final ClassLoader parent) {
        return new InMemoryDexClassLoader(dexBuffers, parent);
    }
}
