/*
 * Helpers for accessibility-aware input. One reports whether touch exploration is on. The other
 * wires a group of text fields so the soft keyboard hides once focus leaves all of them, and opens
 * on the first field.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.android.material.internal.ViewUtils;

public final class AccessibilityUtils {
    public static boolean isTouchExplorationOn(@NonNull Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Returns false when the accessibility service is unavailable instead of failing.
        return manager != null && manager.isTouchExplorationEnabled();
    }

    public static void setupKeyboardFocus(@NonNull EditText... titleEditText) {
        if (titleEditText.length == 0) return;
        View.OnFocusChangeListener contentFocusChangeListener = (view, hasFocus) -> {
            for (EditText editText : titleEditText) {
                // Focus moving between the given fields keeps the keyboard open; it hides only
                // when none of them holds focus.
                if (editText.hasFocus()) return;
            }
            ViewUtils.hideKeyboard(view, false);
        };
        for (EditText editText : titleEditText) {
            editText.setOnFocusChangeListener(contentFocusChangeListener);
        }
        // Focus the first field and show the keyboard after a short delay.
        View firstView = titleEditText[0];
        // Runs 100 ms later on the view's message queue, so the caller returns before focus is
        // requested.
        firstView.postDelayed(
                () -> ViewUtils.requestFocusAndShowKeyboard(firstView, false), 100);
    }
}
