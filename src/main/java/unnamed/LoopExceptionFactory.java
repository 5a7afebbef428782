/*
 * Builds, but does not throw, a FileSystemLoopException for the file.
 */
package unnamed;

import java.nio.file.FileSystemLoopException;

public final class LoopExceptionFactory {
    public static FileSystemLoopException create(String file) {
        return new FileSystemLoopException(file);
    }
}
