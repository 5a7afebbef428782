/*
 * Provides attachCallbacks, whose empty body leaves the callback and the list unchanged.
 */
package unnamed;

import com.journeyapps.barcodescanner.BarcodeCallback;

import java.util.List;

public final class BarcodeCallbackHelper {
    public static void attachCallbacks(BarcodeCallback callback, List callbacks) {
    }
}
