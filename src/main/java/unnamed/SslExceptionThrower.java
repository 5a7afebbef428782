/*
 * Throws SSLPeerUnverifiedException whose message is str followed by String.valueOf(obj), so a
 * null obj appears as "null".
 */
package unnamed;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class SslExceptionThrower {
    public static void throwPeerUnverified(String str, Object obj) throws SSLPeerUnverifiedException {
        throw new SSLPeerUnverifiedException(str.concat(String.valueOf(obj)));
    }
}
