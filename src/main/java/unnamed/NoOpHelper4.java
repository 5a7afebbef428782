package unnamed;

/** Holds a no-op operation. */
public final class NoOpHelper4 {

  /** Performs no effect. */
  public static void doNothing() { }
}
