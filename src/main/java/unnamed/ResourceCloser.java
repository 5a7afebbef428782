/*
 * Releases one resource by its runtime type: close for AutoCloseable, a shut-down-and-await for
 * executors, and recycle or release for the listed platform types. Unsupported types go to
 * ArgumentThrower.throwIllegal, and any throwable is rethrown unchanged, checked or not.
 * AutoCloseable is tested first, so a type matching several branches is closed.
 */
package unnamed;

import android.content.ContentProviderClient;
import android.content.res.TypedArray;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;

public final class ResourceCloser {

    public static void closeResource(Object resource) {
        try {
            if (resource instanceof AutoCloseable autoCloseable) {
                autoCloseable.close();
            } else if (resource instanceof ExecutorService executorService) {
                ExecutorUtils.shutdownAndAwait(executorService);
            } else if (resource instanceof TypedArray typedArray) {
                typedArray.recycle();
            } else if (resource instanceof MediaMetadataRetriever mediaMetadataRetriever) {
                mediaMetadataRetriever.release();
            } else if (resource instanceof MediaDrm mediaDrm) {
                mediaDrm.release();
            } else if (resource instanceof DrmManagerClient drmManagerClient) {
                drmManagerClient.release();
            } else if (resource instanceof ContentProviderClient contentProviderClient) {
                contentProviderClient.release();
            } else {
                ArgumentThrower.throwIllegal(resource);
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * The cast to T is erased, so the original throwable is thrown as is without a throws clause;
     * the return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
        throw (T) error;
    }
}
