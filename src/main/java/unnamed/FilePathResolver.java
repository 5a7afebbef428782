/*
 * Builds a path string by joining a directory and a file name with java.io.File; for example,
 * /data and a.txt give /data/a.txt.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzgcd;
import com.google.android.gms.internal.ads.zzgch;

import java.io.File;

public final class FilePathResolver {
    public static String getPathWithDefault(final zzgcd source, final File directory, final String name) {
        // The source argument is not used, and zzgch.zza is passed as the mode.
        return getPath(directory, name, zzgch.zza);
    }

    public static String getPath(final File directory, final String name, final zzgch mode) {
        return new File(directory, name).getPath();
    }
}
