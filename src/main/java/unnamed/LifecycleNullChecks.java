/*
 * Each method checks one lifecycle callback's owner for null. Calling getClass on a null owner
 * throws NullPointerException. For any non-null owner the method returns with no effect. All six
 * methods behave the same way.
 */
package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import org.jetbrains.annotations.NotNull;

public final class LifecycleNullChecks {
    public static void checkOnCreate(DefaultLifecycleObserver observer, @NotNull LifecycleOwner owner) {
        owner.getClass();
    }

    public static void checkOnStart(DefaultLifecycleObserver observer, @NotNull LifecycleOwner owner) {
        owner.getClass();
    }

    public static void checkOnResume(DefaultLifecycleObserver observer, @NotNull LifecycleOwner owner) {
        owner.getClass();
    }

    public static void checkOnPause(DefaultLifecycleObserver observer, @NotNull LifecycleOwner owner) {
        owner.getClass();
    }

    public static void checkOnStop(DefaultLifecycleObserver observer, @NotNull LifecycleOwner owner) {
        owner.getClass();
    }

    public static void checkOnDestroy(DefaultLifecycleObserver observer, @NotNull LifecycleOwner owner) {
        owner.getClass();
    }
}
