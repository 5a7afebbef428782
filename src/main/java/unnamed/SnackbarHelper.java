/*
 * Creates, styles, positions and shows Material snackbars for an activity. Most show methods go
 * through showSnackbar. It picks a parent view, makes the snackbar, restyles it with
 * styleSnackbar, then either anchors it or pads it for the system bars with applyAnchorAndInsets.
 * It shows the snackbar only while the activity is not finishing. showMediaSnackbar repeats these
 * steps with its own open-media action. Failures are recorded by CrashHandler and come back as
 * null, so callers must handle a null return.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.obmevia.babycam.CustomActivity;
import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

public class SnackbarHelper {

    /**
     * Anchoring and inset margins are alternatives. The ids are checked in the order primary,
     * secondary, tertiary, quaternary. The first view found that is not GONE becomes the anchor,
     * an INVISIBLE one included, and the method returns. Only when none qualifies is the insets
     * listener installed.
     */
    public static void applyAnchorAndInsets(Activity activity, Snackbar snackbar) {
        if (activity == null || snackbar == null) {
            return;
        }
        try {
            int[] fabIds = {com.obmevia.babycam.R.id.snackbar_anchor_primary, com.obmevia.babycam.R.id.snackbar_anchor_secondary, com.obmevia.babycam.R.id.snackbar_anchor_tertiary, com.obmevia.babycam.R.id.snackbar_anchor_quaternary};
            for (int id : fabIds) {
                View fab = activity.findViewById(id);
                if (fab != null && fab.getVisibility() != View.GONE) {
                    snackbar.setAnchorView(fab);
                    return;
                }
            }
            View snackbarView = snackbar.getView();
            ViewCompat.setOnApplyWindowInsetsListener(snackbarView, (v, insetsCompat) -> {
                Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.navigationBars());
                // If the dispatched insets have no bottom, the root window insets are tried
                // instead. If both bottoms are zero, the margins stay untouched.
                if (insets.bottom <= 0) {
                    WindowInsetsCompat rootInsetsCompat = ViewCompat.getRootWindowInsets(v);
                    if (rootInsetsCompat != null) {
                        insets = rootInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.navigationBars());
                    }
                }
                // For example, a 48 px bottom navigation bar gives bottomMargin 48, and the left
                // and right margins are copied from the side insets.
                if (insets.bottom > 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    params.leftMargin = insets.left;
                    params.rightMargin = insets.right;
                    params.bottomMargin = insets.bottom;
                    v.setLayoutParams(params);
                }
                return insetsCompat;
            });
            // Requests a fresh insets pass so the new listener runs even when the window has
            // already dispatched its insets.
            ViewCompat.requestApplyInsets(snackbarView);
        } catch (Throwable th) {
            CrashHandler.recordError(th);
        }
    }

    /**
     * A tap anywhere on the snackbar body dismisses it. Width becomes wrap-content and the view is
     * centred at the bottom, but only for CoordinatorLayout or FrameLayout params; other parent
     * types keep their layout.
     */
    public static void styleSnackbar(Snackbar snackbar) {
        if (snackbar == null) {
            return;
        }
        try {
            View snackbarView = snackbar.getView();
            snackbarView.setOnClickListener(v -> snackbar.dismiss());
            ViewGroup.LayoutParams paramsGeneric = snackbarView.getLayoutParams();
            if (paramsGeneric instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams paramsCl = (CoordinatorLayout.LayoutParams) paramsGeneric;
                paramsCl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                paramsCl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                snackbarView.setLayoutParams(paramsCl);
            } else if (paramsGeneric instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams paramsFl = (FrameLayout.LayoutParams) paramsGeneric;
                paramsFl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                paramsFl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                snackbarView.setLayoutParams(paramsFl);
            }

            TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            if (textView != null) {
                // Up to 20 lines with no ellipsis, so a long message shows in full.
                textView.setMaxLines(20);
                textView.setEllipsize(null);
            }

            View action = snackbarView.findViewById(com.google.android.material.R.id.snackbar_action);
            if (action != null) {
                View parent = (View) action.getParent();
                if (parent instanceof LinearLayout) {
                    LinearLayout actionParent = (LinearLayout) parent;
                    // Turning the row vertical puts the action button below the text, aligned to
                    // the bottom end, while the text wraps its content at weight 1.
                    actionParent.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams actionParams = (LinearLayout.LayoutParams) action.getLayoutParams();
                    actionParams.gravity = Gravity.END | Gravity.BOTTOM;
                    action.setLayoutParams(actionParams);
                    if (textView != null) {
                        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                        textParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        textParams.weight = 1;
                        textView.setLayoutParams(textParams);
                    }
                }
            }
        } catch (Throwable th) {
            CrashHandler.recordError(th);
        }
    }

    /**
     * Always returns null, so a caller can clear its field in one statement, as in snackbar =
     * dismissSafely(this, snackbar). It dismisses only a shown snackbar whose activity is neither
     * finishing nor destroyed, and drops any exception silently.
     */
    public static Snackbar dismissSafely(Activity activity, Snackbar snackbar) {
        try {
            if (snackbar != null && snackbar.isShown() && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                snackbar.dismiss();
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Searches depth-first with children in index order. It returns root itself if root is a
     * CoordinatorLayout, otherwise the first match in the subtree, or null. Recursion depth
     * follows the depth of the view tree.
     */
    public static ViewGroup findCoordinatorLayout(View root) {
        if (root instanceof CoordinatorLayout) {
            return (ViewGroup) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                ViewGroup found = findCoordinatorLayout(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Prefers the first CoordinatorLayout under the decor view and falls back to the content view
     * when there is none or the search throws. activity must be non-null, because the fallback
     * line sits outside the try.
     */
    public static View findSnackbarParent(Activity activity) {
        try {
            View decorView = activity.getWindow().getDecorView();
            ViewGroup coordinator = findCoordinatorLayout(decorView);
            if (coordinator != null) {
                return coordinator;
            }
        } catch (Throwable ignored) {
        }
        return activity.findViewById(android.R.id.content);
    }

    public static Snackbar showSnackbar(Activity activity, String message, int duration) {
        try {
            // A finishing activity or a null or empty message returns null before any snackbar is
            // created.
            if (activity == null || activity.isFinishing() || message == null || message.isEmpty()) {
                return null;
            }
            Snackbar snackbar = Snackbar.make(findSnackbarParent(activity), message, duration);
            styleSnackbar(snackbar);
            applyAnchorAndInsets(activity, snackbar);
            // isFinishing is checked again right before show; if it has become true, the method
            // falls through to return null.
            if (!activity.isFinishing()) {
                snackbar.show();
                return snackbar;
            }
        } catch (Throwable th) {
            CrashHandler.recordError(th);
        }
        return null;
    }

    public static Snackbar showShortSnackbar(Activity activity, String message) {
        return showSnackbar(activity, message, Snackbar.LENGTH_SHORT);
    }

    public static Snackbar showSnackbarWithDuration(Activity activity, String message, int duration) {
        return showSnackbar(activity, message, duration);
    }

    public static Snackbar showMediaSnackbar(CustomActivity activity, String message, Uri uri, boolean isImage, int notificationId) {
        try {
            if (activity == null || activity.isFinishing() || message == null || message.isEmpty()) {
                return null;
            }
            Snackbar snackbar = Snackbar.make(findSnackbarParent(activity), message, Snackbar.LENGTH_LONG);
            snackbar.setDuration(10000);
            snackbar.setAction(AppUtils.getStringSafe(com.obmevia.babycam.R.string.action_open_media), v -> {
                Uri targetUri = uri;
                snackbar.dismiss();
                try {
                    // Set before startActivity, ahead of the pause that launching the viewer
                    // causes.
                    activity.wasPaused = true;
                    // Files must be shared through the FileProvider to be readable by the viewer
                    if (targetUri != null && "file".equals(targetUri.getScheme())) {
                        String path = targetUri.getPath();
                        if (path != null) {
                            // The authority is the package name plus .provider. getUriForFile
                            // throws IllegalArgumentException when no provider with that authority
                            // covers the path, and the catch below handles it.
                            targetUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", new File(path));
                        }
                    }
                    // setDataAndType below replaces this initial data URI with targetUri.
                    Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (isImage) {
                        intent.setDataAndType(targetUri, "image/*");
                    } else {
                        intent.setDataAndType(targetUri, "video/*");
                    }
                    if (targetUri != null) {
                        // The URI also goes into ClipData, which FLAG_GRANT_READ_URI_PERMISSION
                        // covers along with the data.
                        intent.setClipData(ClipData.newRawUri(null, targetUri));
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                    // Cancelled only after startActivity returns without throwing.
                    NotificationManagerCompat.from(activity).cancel(notificationId);
                } catch (Throwable th) {
                    showErrorSnackbar(activity);
                }
            });
            styleSnackbar(snackbar);
            applyAnchorAndInsets(activity, snackbar);
            if (!activity.isFinishing()) {
                snackbar.show();
                return snackbar;
            }
        } catch (Throwable th) {
            CrashHandler.recordError(th);
        }
        return null;
    }

    /**
     * LENGTH_INDEFINITE keeps the snackbar up until the action or a tap on its body dismisses it.
     * The action is attached after the snackbar is already shown.
     */
    public static Snackbar showSnackbarWithAction(Activity activity, String message, String actionText, View.OnClickListener listener) {
        Snackbar snackbar = showSnackbar(activity, message, Snackbar.LENGTH_INDEFINITE);
        if (snackbar != null) {
            snackbar.setAction(actionText, listener);
        }
        return snackbar;
    }

    public static Snackbar showSnackbarWithActionAndDuration(Activity activity, String message, String actionText, int duration, View.OnClickListener listener) {
        Snackbar snackbar = showSnackbar(activity, message, duration);
        if (snackbar != null) {
            snackbar.setAction(actionText, listener);
        }
        return snackbar;
    }

    /**
     * The dismiss action also turns off show-when-locked for the activity, but only while
     * ScreenUtils reports the device as locked.
     */
    public static void showSnackbarWithPowerAction(CustomActivity activity, String message, int duration) {
        Snackbar snackbar = showSnackbar(activity, message, duration);
        if (snackbar != null) {
            snackbar.setAction(AppUtils.getStringSafe(com.obmevia.babycam.R.string.action_dismiss), v -> {
                snackbar.dismiss();
                if (ScreenUtils.isDeviceLocked()) {
                    ScreenUtils.setShowWhenLocked(activity, false);
                }
            });
        }
    }

    /**
     * Puts a 90 dp square Lottie animation to the right of the message inside a new horizontal
     * row. The row goes in at index 0 of the text's old parent, so it stays before the action. If
     * this restructuring throws, the error is recorded and the snackbar is returned without the
     * action set.
     */
    public static Snackbar showAnimatedSnackbar(Activity activity, int animationResId, String message, String actionText, int duration, View.OnClickListener listener) {
        Snackbar snackbar = showSnackbar(activity, message, duration);
        if (snackbar == null) {
            return null;
        }
        try {
            TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            if (textView != null && textView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) textView.getParent();
                LinearLayout container = new LinearLayout(activity);
                container.setOrientation(LinearLayout.HORIZONTAL);
                container.setGravity(Gravity.CENTER_VERTICAL);
                container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                parent.removeView(textView);
                LottieAnimationView animationView = new LottieAnimationView(activity);
                animationView.setAnimation(animationResId);
                // About one loop per second: 5000 ms gives 5, while the zero or negative LENGTH_
                // constants and any value under 2000 give 1.
                animationView.setRepeatCount(Math.max(1, duration / 1000));
                animationView.playAnimation();
                int size = AppUtils.dpToPx(90);
                animationView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                // Width 0 with weight 1 lets the text fill whatever space the animation leaves.
                textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                container.addView(textView);
                container.addView(animationView);
                parent.addView(container, 0);
            }
            snackbar.setAction(actionText, listener);
            return snackbar;
        } catch (Throwable th) {
            CrashHandler.recordError(th);
        }
        return snackbar;
    }

    /**
     * Shows the error_occurred string with LENGTH_LONG through showLongSnackbar.
     */
    public static Snackbar showErrorSnackbar(Activity activity) {
        return showLongSnackbar(activity, AppUtils.getStringSafe(com.obmevia.babycam.R.string.error_occurred));
    }

    public static Snackbar showLongSnackbar(Activity activity, String message) {
        return showSnackbar(activity, message, Snackbar.LENGTH_LONG);
    }
}
