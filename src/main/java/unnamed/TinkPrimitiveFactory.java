/*
 * Both methods throw unconditionally: createPrimitive throws a GeneralSecurityException, and
 * failPrimitive throws a NullPointerException through throw null. Neither ever returns a
 * primitive.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzhfz;
import com.google.android.gms.internal.ads.zzhgo;

import java.security.GeneralSecurityException;

import javax.annotation.Nullable;

public final class TinkPrimitiveFactory {

    public static Object createPrimitive(zzhfz manager, zzhgo keyData, Class primitiveClass)
                throws GeneralSecurityException {
        throw new java.security.GeneralSecurityException("createPrimitive is unimplemented");
    }

    @Nullable
    public static Object failPrimitive(zzhfz manager, Class primitiveClass) {
        throw null;
    }
}
