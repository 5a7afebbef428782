/*
 * Its only method throws a NullPointerException on every call and never returns.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzfdv;

public final class ResourceStub {

    public static int unavailable(zzfdv value) {
        throw null;
    }

}
