package unnamed;

import com.google.android.gms.internal.ads.zzihu;

public final class ErrorThrower {

    /**
     * Lanza siempre zzihu con el mensaje dado.
     */
    public static void throwError(String message) throws zzihu {
        // Never returns normally; the call always ends the caller's path with this exception.
        throw new zzihu(message);
    }
}
