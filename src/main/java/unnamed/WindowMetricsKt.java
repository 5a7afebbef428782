/*
 * Static access to the shared WindowMetricsCalculator through its companion:
 * getCurrentWindowMetricsCalculator returns the instance from getOrCreate. overrideDecorator and
 * reset are experimental and restricted to tests, and forward a decorator override and its reset
 * to the companion.
 */
package unnamed;

import androidx.annotation.RestrictTo;
import androidx.window.core.ExperimentalWindowApi;
import androidx.window.layout.WindowMetricsCalculator;
import androidx.window.layout.WindowMetricsCalculatorDecorator;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

public final class WindowMetricsKt {
   static {
      WindowMetricsCalculator.Companion companion = WindowMetricsCalculator.Companion;
   }

   @JvmStatic
   @NotNull
   public static WindowMetricsCalculator getCurrentWindowMetricsCalculator() {
      return WindowMetricsCalculator.Companion.getOrCreate();
   }

   @JvmStatic
   @RestrictTo(RestrictTo.Scope.TESTS)
   @ExperimentalWindowApi
   public static void overrideDecorator(@NotNull WindowMetricsCalculatorDecorator decorator) {
      WindowMetricsCalculator.Companion.overrideDecorator(decorator);
   }

   @JvmStatic
   @RestrictTo(RestrictTo.Scope.TESTS)
   @ExperimentalWindowApi
   public static void reset() {
      WindowMetricsCalculator.Companion.reset();
   }
}
