/*
 * Both methods ignore isReverse, so a listener receives reversed and forward transitions through
 * the same onTransitionStart and onTransitionEnd calls.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.transition.Transition;

/**
 * Forwards Transition lifecycle callbacks to the listener's single-argument variants.
 */
public final class TransitionDispatcher {

    public static void dispatchTransitionEnd(Transition.TransitionListener listener, @NonNull Transition transition, boolean isReverse) {
        listener.onTransitionEnd(transition);
    }

    public static void dispatchTransitionStart(Transition.TransitionListener listener, @NonNull Transition transition, boolean isReverse) {
        listener.onTransitionStart(transition);
    }
}
