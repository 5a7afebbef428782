/*
 * Static Java entry points that forward to WindowInfoTracker's companion. getOrCreate returns a
 * tracker for a context. overrideDecorator and reset, restricted to the library group, change or
 * reset the companion's decorator.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowInfoTrackerDecorator;

import kotlin.jvm.JvmName;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

public final class WindowInfoTrackerKt {
    static {
        // Reading Companion in the static initializer forces WindowInfoTracker's class
        // initialization when this class loads.
        WindowInfoTracker.Companion companion = WindowInfoTracker.Companion;
    }

    @JvmName(name = "getOrCreate")
    @NotNull
    @JvmStatic
    public static WindowInfoTracker getOrCreate(@NotNull Context context) {
        return WindowInfoTracker.Companion.getOrCreate(context);
    }

    @JvmStatic
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void overrideDecorator(@NotNull WindowInfoTrackerDecorator decorator) {
        WindowInfoTracker.Companion.overrideDecorator(decorator);
    }

    @JvmStatic
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void reset() {
        WindowInfoTracker.Companion.reset();
    }
}
