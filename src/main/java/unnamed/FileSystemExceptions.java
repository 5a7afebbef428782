/*
 * Builds a FileSystemException from a file, an optional second file and a reason, without throwing
 * it.
 */
package unnamed;

import java.nio.file.FileSystemException;

public final class FileSystemExceptions {
    public static FileSystemException newFileSystemException(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }
}
