/*
 * Android dialog and Play Store helpers. showProgressDialog and showMessageDialog inflate the same
 * progress layout in a themed context and hide its message view when the text is empty. They
 * return null instead of a dialog when the activity is finishing or an error is recorded.
 * setDialogMessage later updates that same view. openPlayStore tries the Play Store app, then a
 * market URI, then the web page, then a custom tab, and finally shows a toast and copies the link.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DialogUtils2 {

    /**
     * Shows a dialog with a message; cancelling it cancels the task.
     */
    public static AlertDialog showProgressDialog(Activity activity, AsyncTask mWorkingTask, String message, boolean isDestructive) {
        // Any failure, including inflation errors, is recorded and reported to the caller as a
        // null dialog.
        try {
            if (activity.isFinishing()) {
                return null;
            }
            Context themedCtx = new ContextThemeWrapper(activity, R.style.dialogTheme);
            View content = LayoutInflater.from(themedCtx).inflate(R.layout.progress_dialog, null);
            TextView messageView = content.findViewById(R.id.progressMessage);
            messageView.setText(message);
            // An empty or null message hides the text view entirely instead of showing a blank
            // line.
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            }

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                    .setView(content)
                    .setCancelable(isDestructive);
            AlertDialog dialog = builder.create();

            if (mWorkingTask != null) {
                dialog.setOnCancelListener(dialog1 -> mWorkingTask.cancel(true));
            }

            // Checked again right before show(), because the activity may have started finishing
            // while the dialog was built.
            if (activity.isFinishing()) {
                return null;
            }
            dialog.show();

            return dialog;
        } catch (Throwable th) {
            CrashHandler.recordError(th);
            return null;
        }
    }
    
    /**
     * Shows a cancelable dialog with a message.
     */
    public static AlertDialog showMessageDialog(Activity activity, DialogInterface.OnCancelListener onCancelListener, String message) {
        try {
            if (activity.isFinishing()) {
                return null;
            }

            Context themedCtx = new ContextThemeWrapper(activity, R.style.dialogTheme);
            View content = LayoutInflater.from(themedCtx).inflate(R.layout.progress_dialog, null);
            TextView messageView = content.findViewById(R.id.progressMessage);
            messageView.setText(message);
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            }

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                    .setView(content)
                    .setCancelable(true);
            AlertDialog dialog = builder.create();

            // A null listener leaves cancellation without a callback.
            dialog.setOnCancelListener(onCancelListener);

            if (activity.isFinishing()) {
                return null;
            }
            dialog.show();

            return dialog;
        } catch (Throwable th) {
            CrashHandler.recordError(th);
            return null;
        }
    }

    /**
     * Always returns null, so a caller can assign the result back to its own dialog field.
     */
    public static AlertDialog dismissDialog(Activity activity, AlertDialog dialog, boolean cancel) {
        try {
            if (dialog != null) {
                // The listener is cleared first, in its own try, so neither the cancel() below nor
                // any later cancel invokes it, even if dismissal then fails.
                dialog.setOnCancelListener(null);
            }
        } catch (Throwable th) {
        }
        try {
            // Skips dismissal when the dialog is not showing or the activity is finishing or
            // destroyed, since its window may already be gone.
            if (dialog != null && dialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
                dialog.dismiss();
                if (cancel) {
                    dialog.cancel();
                }
            }
        } catch (Throwable th) {
        }
        return null;
    }

    /**
     * Calls dismissDialog a second time if the first call throws; an exception from the second
     * call propagates.
     */
    public static AlertDialog dismissDialogSafely(Activity activity, AlertDialog dialog, boolean cancel) {
        try {
            return dismissDialog(activity, dialog, cancel);
        } catch (Throwable th) {
            return dismissDialog(activity, dialog, cancel);
        }
    }

    /**
     * Each fallback runs only if the previous attempt throws; a false from tryOpenPlayStoreApp
     * goes straight to the market URI.
     */
    public static void openPlayStore(Activity activity, String packageToFind) {
        try {
            if (!tryOpenPlayStoreApp(activity, packageToFind)) {
                openMarket(activity, packageToFind);
            }
        } catch (Throwable th) {
            try {
                openMarket(activity, packageToFind);
            } catch (Throwable th2) {
                try {
                    openPlayStoreWeb(activity, packageToFind);
                } catch (Throwable th3) {
                    // When even the custom tab cannot open, the error is recorded, a toast is
                    // shown and the store link is copied so the user can paste it.
                    if (!CustomTabsHelper.openCustomTab(activity, "https://play.google.com/store/apps/details?id=" + packageToFind)) {
                        CrashHandler.recordError(th3);
                        String text = AppUtils.getStringSafe(R.string.error) + " can't open Play Store";
                        ToastHelper.showLongToast(activity, text);
                        AppUtils.copyToClipboard(activity, "https://play.google.com/store/apps/details?id=" + packageToFind);
                    }
                }
            }
        }
    }

    public static void openPlayStoreSafely(Activity activity, String packageToFind) {
        try {
            openPlayStore(activity, packageToFind);
        } catch (Throwable th) {
            openPlayStore(activity, packageToFind);
        }
    }

    public static void openMarket(Context context, String packageToFind) {
        // Any installed app handling market: URIs may resolve this intent; with none,
        // startActivity throws and openPlayStore moves to its next fallback.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageToFind));
        context.startActivity(goToMarket);
    }
    
    public static boolean tryOpenPlayStoreApp(Context context, String packageToFind) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageToFind));
        // Uses only an activity from the Play Store package (com.android.vending) and sets its
        // component explicitly, so no chooser is offered.
        for (ResolveInfo apps : context.getPackageManager().queryIntentActivities(goToMarket, 0)) {
            if (apps.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activity = apps.activityInfo;
                ComponentName componentName = new ComponentName(activity.applicationInfo.packageName, activity.name);
                // NEW_TASK allows starting from a non-activity context; the other flags reset or
                // clear an existing store task so the details page opens on top.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                goToMarket.setComponent(componentName);
                context.startActivity(goToMarket);
                return true;
            }
        }
        // False when no Play Store activity handles the URI, for example on devices without it.
        return false;
    }

    public static void openPlayStoreWeb(Context context, String packageToFind) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageToFind));
        // NEW_TASK lets a non-activity context start the browser.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(goToMarket);
    }

    // ---- IME helpers for dialogs ----

    public static void bindSubmitOnEnter(final EditText editText, final AlertDialog dialog) {
        // Done, Next, Go and a hardware Enter key-down count as submit; the Enter key-up does not
        // match, so one press submits once.
        editText.setOnEditorActionListener((tv, actionId, event) -> {
            boolean isEnter = actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_GO
                    || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN);
            if (!isEnter) {
                return false;
            }

            android.view.View positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Clicks the positive button only if it exists and is enabled, so input checks that
            // disable it still block submission; the action is consumed either way.
            if (positive != null && positive.isEnabled()) {
                positive.performClick();
            }
            return true;
        });
    }

    public static void setDialogMessage(AlertDialog dialog, String message) {
        try {
            // Updates only a showing dialog that contains the progress layout's message view; the
            // view is made visible again because the builders hide it when they start with an
            // empty message.
            if (dialog != null && dialog.isShowing()) {
                TextView txtMessage = dialog.findViewById(R.id.progressMessage);
                if (txtMessage != null) {
                    txtMessage.setText(message);
                    if (TextUtils.isEmpty(message)) {
                        txtMessage.setVisibility(View.GONE);
                    } else {
                        txtMessage.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Throwable th) {
            CrashHandler.recordError(th);
        }
    }

}
