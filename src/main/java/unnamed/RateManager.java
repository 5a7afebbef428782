/*
 * Decides when to show an app-rating dialog, then shows it. recordLaunch stores the install date
 * on the first run and counts launches in AppRatePrefs. isEligibleToRate weighs that count, the
 * days since install and the user's stored answer against reminder delays. showIfEligible adds
 * app-level gates and works on the shared static instance, so getInstance must run before it. The
 * chained setters fill a DialogConfig that showDialog hands to RatingDialogBuilder.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class RateManager {

    /**
     * Holds the application context, so the long-lived singleton keeps no reference to the
     * activity it was created from.
     */
    public final Context context;
    /**
     * Filled by the chained setters and read only when showDialog builds the dialog.
     */
    public final DialogConfig config = new DialogConfig();
    //period before show dialog first time
    public int installDays = 10;
    //minimum number of launches before the dialog may show
    public int launchTimes = 10;
    //number of days to wait before asking again after a neutral answer
    public int remindDays = 1;
    //number of days to wait before asking again after a negative answer
    public int remindIntervalDays = 45;
    //show the dialog regardless of the rating criteria
    public boolean forceShow = false;

    /**
     * Set lazily by getInstance; showIfEligible reads it directly, with no null check.
     */
    public static RateManager instance;

    public RateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    //Singleton instance
    public static RateManager getInstance(Context context) {
        // Only the first call creates the instance, so later callers' contexts are ignored.
        if(instance == null) {
            instance = new RateManager(context);
        }
        return instance;
    }

    /**
     * Returns whether the dialog was shown. The cheap app-level gates run first, in order, and any
     * of them ends the check with false.
     */
    public static boolean showIfEligible(Activity activity, boolean reviewAllowed) {
        if(!reviewAllowed) {
            return false;
        }
        if(AppPreferences.getFailedConnectionState()) {
            return false;
        }
        int clientOpenedCounter = AppPreferences.getActivityClientOpened();
        int serverOpenedCounter = AppPreferences.getActivityServerOpened();

        // At least one counter must exceed 10: client 11 with server 0 passes, while both at 10
        // fail.
        if(clientOpenedCounter <= 10 && serverOpenedCounter <= 10) {
            return false;
        }
        if(AppRatePrefs.isPositive(activity)) {
            return false;
        }
        // forceShow skips the eligibility rules but not the gates above, so a positive answer
        // still blocks the dialog.
        boolean showReview = instance.forceShow || instance.isEligibleToRate();
        if(showReview) {
            instance.showDialog(activity);
        }
        return showReview;
    }

    public RateManager setDialogTheme(int theme) {
        config.setThemeResId(theme);
        return this;
    }

    //predefined title label
    public RateManager setDialogTitle(String title) {
        config.setTitle(title);
        return this;
    }

    //use your own custom view
    public RateManager setCustomView(View view) {
        config.setAnchorView(view);
        return this;
    }

    //you can check if the criteria was matched
    public boolean isEligibleToRate() {
        // && binds tighter than ||, so enough launches and enough install days are always
        // required, plus one of three cases: no answer yet, a neutral answer with remindDays
        // passed, or a negative answer with remindIntervalDays passed. With the defaults, a
        // negative answer from 30 days ago fails until day 45.
        return isLaunchTimesReached() && isInstallDaysReached() && (isNewUser()
                || AppRatePrefs.isNeutral(context) && hasElapsedSince(remindDays)
                || AppRatePrefs.isNegative(context) && hasElapsedSince(remindIntervalDays)
        );

    }

    //the main show dialog action:]
    public void showDialog(Activity activity) {
        // Checked before building, so no dialog is created for an activity already going away.
        if(activity.isFinishing()) {
            return;
        }
        Dialog dialog = RatingDialogBuilder.createRatingDialog(activity, config);
        // Checked again after building, so no dialog is shown for an activity that began finishing
        // in the meantime.
        if(activity.isFinishing()) {
            return;
        }
        dialog.show();
    }

    //check if the dialog was forceShow to show
    public boolean getForceShow() {
        return forceShow;
    }

    //check for installDays from install date
    public boolean isInstallDaysReached() {
        return hasElapsedDays(AppRatePrefs.getInstallDate(context), installDays);
    }

    //check for app launched times
    public final boolean isLaunchTimesReached() {
        return AppRatePrefs.getLaunchTimes(context) >= launchTimes;
    }

    //check for days since the last reminder
    public final boolean hasElapsedSince(int days) {
        // The reminder timestamp is the starting point for both the neutral and the negative
        // delay.
        long lastRemindedDate = AppRatePrefs.getRemindInterval(context);
        return hasElapsedDays(lastRemindedDate, days);
    }

    public static boolean hasElapsedDays(long sinceMs, int days) {
        long elapse = new Date().getTime() - sinceMs;
        // Multiplying by the long DAY_IN_MILLIS makes the product long, so 10 days gives
        // 864,000,000 ms without int overflow. A start time in the future gives a negative elapse,
        // which fails any positive day count.
        return elapse >= days * DateUtils.DAY_IN_MILLIS;
    }

    //save launch times
    public void recordLaunch() {
        // Only on a new install: save the install date, then tag crash reports with device details
        // and that date formatted in US locale.
        if(AppRatePrefs.isNewInstall(context)) {
            AppRatePrefs.saveInstallDate(context);
            String installDate = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.US)
                    .format(new Date(AppRatePrefs.getInstallDate(context)));
            CrashHandler.setCustomValue("device", AppConstants.defaultDeviceName
                    + " " + AppConstants.getStoredKey() + " RAM " + AppUtils.getTotalRamMb()
                    + " isLowRamDevice " + AppUtils.isLowRamDevice2()
                    + " installDate " + installDate);
        }
        // Reads the stored count and writes it back plus one, so each call counts one launch, the
        // first included.
        AppRatePrefs.saveLaunchTimes(context, AppRatePrefs.getLaunchTimes(context) + 1);
    }

    //return true if the user has not answered yet
    public final boolean isNewUser() {
        // A user is new only when none of the three answers has been recorded.
        return !AppRatePrefs.isPositive(context)
                && !AppRatePrefs.isNeutral(context)
                && !AppRatePrefs.isNegative(context);
    }
    //--------------------OPTIONAL PARAMETERS---------------

    public RateManager setCancelable(boolean cancelable) {
        config.setDismissed(cancelable);
        return this;
    }

    public RateManager setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
        return this;
    }

    public RateManager setInstallDays(int installDays) {
        this.installDays = installDays;
        return this;
    }

    public RateManager setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public RateManager setTitleRes(int title) {
        config.setMessageResId(title);
        return this;
    }

    //predefined dialog title
    public RateManager setTitleText(String title) {
        config.setMessage(title);
        return this;
    }

    //listener for the user's choice
    public RateManager setRateListener(DialogListener listener) {
        config.setListener(listener);
        return this;
    }

    public RateManager setRemindIntervalDays(int remindIntervalDays) {
        this.remindIntervalDays = remindIntervalDays;
        return this;
    }

    public RateManager setRemindDays(int remindDays) {
        this.remindDays = remindDays;
        return this;
    }

    public RateManager setShowOnce(boolean showOnce) {
        config.setCancelable(showOnce);
        return this;
    }

    public RateManager setDismissible(boolean dismissible) {
        config.setShowHeader(dismissible);
        return this;
    }

    public RateManager setCancelOnTouchOutside(boolean cancelable) {
        config.setShowFooter(cancelable);
        return this;
    }

    public RateManager setDialogStyle(AppStore style) {
        config.setStyle(style);
        return this;
    }

    public RateManager setPositiveRes(int positive) {
        config.setNegativeResId(positive);
        return this;
    }

    public RateManager setPositiveText(String positive) {
        config.setNegativeText(positive);
        return this;
    }

    public RateManager setNegativeRes(int negative) {
        config.setPositiveResId(negative);
        return this;
    }

    public RateManager setNegativeText(String negative) {
        config.setPositiveText(negative);
        return this;
    }

    public RateManager setNeutralRes(int neutral) {
        config.setNeutralResId(neutral);
        return this;
    }

    public RateManager setNeutralText(String neutral) {
        config.setNeutralText(neutral);
        return this;
    }
}
