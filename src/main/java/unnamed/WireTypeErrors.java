package unnamed;

import com.google.android.gms.internal.ads.zziht;

public final class WireTypeErrors {
    /**
   * Throws a {@link zziht} stating that an invalid wire type was parsed.
   */
  public static void throwInvalidWireType() throws zziht {
    // Always throws.
    throw new zziht("Protocol message tag had invalid wire type.");
  }
}
