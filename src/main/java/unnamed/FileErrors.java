/*
 * Builds, without throwing it, a FileSystemException naming the given file.
 */
package unnamed;

import java.nio.file.FileSystemException;

public final class FileErrors {

    public static FileSystemException fileSystemException(String file) {
        return new FileSystemException(file);
    }
}
