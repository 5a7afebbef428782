/*
 * run does nothing and returns, for callers that need an action.
 */
package unnamed;

public final class EmptyAction {
  public static void run() {
    // no-op
  }
}
