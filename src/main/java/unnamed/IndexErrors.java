package unnamed;

/** Throws index-out-of-bounds exceptions with concatenated messages. */
public final class IndexErrors {

  /** Throws an out-of-bounds error whose message joins the given parts. */
  public static void fail(String prefix, int firstValue, Object separator, int secondValue, Object suffix) {
    // The message is a plain concatenation, so callers must supply the spacing in separator and
    // suffix.
    throw new IndexOutOfBoundsException(prefix + firstValue + separator + secondValue + suffix);
  }
}
