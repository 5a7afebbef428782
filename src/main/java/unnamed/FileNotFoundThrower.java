package unnamed;

import java.io.FileNotFoundException;

/** Throws a FileNotFoundException whose message is the prefix followed by the path. */
public final class FileNotFoundThrower {
    /**
     * Example: prefix "no file: " and path "x" give the message "no file: x".
     */
    public static void throwFileNotFound(String prefix, Object path) throws FileNotFoundException {
        throw new FileNotFoundException(prefix + path);
    }
}
