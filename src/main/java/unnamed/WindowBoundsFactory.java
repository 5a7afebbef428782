package unnamed;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;

/** Constructs new window bounds from two insets. */
public final class WindowBoundsFactory {

  /** Creates a new {@code WindowInsetsAnimation.Bounds}. */
  public static WindowInsetsAnimation.Bounds create(Insets lowerBound, Insets upperBound) {
    // The lower and upper insets are passed straight to the constructor, which needs API 30.
    return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
  }
}
