/*
 * handle accepts an event and a response and does nothing with them.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzam;
import com.google.android.gms.internal.ads.zzao;

public final class NoOpEventHandler {
  public static void handle(zzao oldEvent, zzam response) {}
}
