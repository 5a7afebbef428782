package unnamed;

import android.view.WindowManager;

/**
 * Sets the window cutout mode on the layout params.
 */
public final class CutoutModes {

    /**
     * Sets the display cutout mode on given {@code attrs}.
     */
    public static void setCutoutMode(
        WindowManager.LayoutParams attrs, int cutoutMode) {
      // Takes effect only once the params are applied to the window.
      attrs.layoutInDisplayCutoutMode = cutoutMode;
    }
}
