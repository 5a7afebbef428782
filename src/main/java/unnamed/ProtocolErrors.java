/*
 * Always throws a checked ProtocolException with the given text, so callers must declare or catch
 * it.
 */
package unnamed;

import java.net.ProtocolException;

public final class ProtocolErrors {
    public static void throwProtocolException(String protocolException) throws ProtocolException {
        throw new ProtocolException(protocolException);
    }
}
