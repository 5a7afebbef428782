/*
 * Provides placeholder, a static method that does nothing.
 */
package unnamed;

public final class PlaceholderHelper {

  public static void placeholder() {}
}
