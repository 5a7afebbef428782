/*
 * Wraps CoordinatorLayout touch handling so that an IllegalArgumentException whose message
 * mentions captureChildView is absorbed, while any other exception still propagates. It also calls
 * performClick when a touch ends on an event the superclass handled.
 */
package com.obmevia.babycam.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class SafeCoordinatorLayout extends CoordinatorLayout {


    public SafeCoordinatorLayout(@NonNull Context context) {
        super(context);
    }

    public SafeCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public final boolean isCaptureChildViewError(IllegalArgumentException e) {
        String message = e.getMessage();
        // Matches on a substring of the message; an exception with no message never matches and is
        // rethrown.
        return message != null && message.contains("captureChildView");
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            if (isCaptureChildViewError(e)) {
                // Returning false means the layout does not intercept, leaving the event to its
                // children.
                return false;
            } else {
                throw e; // Propagate other unexpected exceptions
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            boolean result = super.onTouchEvent(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    // performClick runs only on ACTION_UP and only when the superclass reported
                    // the event as handled.
                    if (result) {
                        this.performClick();
                    }
                    break;
            }
            return result;
        } catch (IllegalArgumentException e) {
            if (isCaptureChildViewError(e)) {
                // Returns true so the absorbed event counts as consumed.
                return true;
            } else {
                throw e;
            }
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick(); // Call super implementation to handle click listener
    }
}
