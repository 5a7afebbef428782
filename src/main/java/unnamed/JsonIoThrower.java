/*
 * Throws a Gson JsonIOException whose message is the prefix followed by the suffix's string form.
 */
package unnamed;

import com.google.gson.JsonIOException;

public final class JsonIoThrower {
    public static void throwJsonIoException(String prefix, Object suffix) {
        StringBuilder message = new StringBuilder(prefix);
        throw new JsonIOException(message.append(suffix).toString());
    }
}
