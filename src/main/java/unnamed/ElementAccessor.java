package unnamed;

import com.google.android.gms.internal.ads.zzihf;
import com.google.android.gms.internal.ads.zziho;

/**
 * Delegates access by index to {@code zzihf.zze_3}.
 */
public final class ElementAccessor {
    /**
     * Passes the index straight through with no range check.
     */
    public static zziho getElement(zzihf list, int index) {
        return list.zze_3(index);
    }
}
