/*
 * Throws the billing library's zzhb exception with the given message, so the method never returns
 * normally.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzhb;

public final class BillingExceptions {

    public static void throwError(String string) throws zzhb {
        throw new zzhb(string);
    }
}
