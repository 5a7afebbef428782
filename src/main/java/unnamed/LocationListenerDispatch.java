/*
 * Static entry points that forward location events to a LocationListenerCompat. Only the batched
 * location update reaches the listener, while flush, provider and status events are ignored.
 */
package unnamed;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.location.LocationListenerCompat;

import java.util.List;

public final class LocationListenerDispatch {

    /**
     * The request code is ignored and the listener receives no callback.
     */
    public static void drainFlushComplete(LocationListenerCompat listener, int requestCode) {
        // do nothing
    }

    public static void drainLocations(LocationListenerCompat listener,
                                      @NonNull List<Location> locations) {
        // The size is read once, and each location is delivered in list order through
        // onLocationChanged. An empty list makes no calls.
        int size = locations.size();

        for (int i = 0; i < size; i++) {
            listener.onLocationChanged(locations.get(i));
        }
    }

    public static void drainProviderDisabled(LocationListenerCompat listener,
                                             @NonNull String provider) {
        // do nothing
    }

    public static void drainProviderEnabled(LocationListenerCompat listener,
                                            @NonNull String provider) {
        // do nothing
    }

    public static void drainStatusChanged(LocationListenerCompat listener,
                                          @NonNull String provider, int status,
                                          @Nullable Bundle extras) {
        // do nothing
    }
}
