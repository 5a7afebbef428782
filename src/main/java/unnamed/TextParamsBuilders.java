/*
 * Creates an Android PrecomputedText.Params.Builder for the given paint; this class requires API
 * level 28.
 */
package unnamed;

import android.text.PrecomputedText;
import android.text.TextPaint;

public final class TextParamsBuilders {
   public static PrecomputedText.Params.Builder newParamsBuilder(TextPaint paint) {
      return new PrecomputedText.Params.Builder(paint);
   }
}
