package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.google.android.play.core.review.ReviewManagerFactory;

public class ReviewHelper {
    
    /**
     * Each early return and failure runs callback when non-null; forceConditions adds the
     * canRequestReview checks.
     */
    public static void requestReview(Activity activity, Runnable callback, boolean forceConditions) {
        try {
            
            if (activity == null || activity.isFinishing()) {
                if (callback != null) {
                    callback.run();
                }
                return;
            }
            
            // Check cooldown before attempting any work
            if (!AppUtils.isOlderThanDays(AppPreferences.getLastNativeReviewRequestTime(), RemoteConfigHelper.getNativeReviewDaysCooldown())) {
                if (callback != null) {
                    callback.run();
                }
                return;
            }
            
            // If forceConditions is true, check if user meets conditions (sessions, server found, etc.)
            if (forceConditions && !canRequestReview()) {
                if (callback != null) {
                    callback.run();
                }
                return;
            }
            
            // Without Play services the cooldown still starts, so no retry until it passes.
            if (!AppUtils.isPlayServicesOk(activity)) {
                AppPreferences.setLastNativeReviewRequestTime(System.currentTimeMillis());
                if (callback != null) {
                    callback.run();
                }
                return;
            }
            
            // Initialize ReviewManager
            var reviewManager = ReviewManagerFactory.create(activity);

            var request = reviewManager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                try {
                    // On success the review flow launches and callback is not run on this path.
                    if (task.isSuccessful()) {
                        var reviewInfo = task.getResult();
                        var flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                        flow.addOnCompleteListener(aVoid -> {
                            // Always record the request attempt for cooldown tracking
                            AppPreferences.setLastNativeReviewRequestTime(System.currentTimeMillis());
                            
                            // Log analytics - User completed review flow
                            UtilsFirebaseEvent.reviewManager();
                        });
                    } else {
                        if (task.getException() != null) {
                            // A failed service binding only starts the cooldown
                            String errorMessage = task.getException().getMessage();
                            if (errorMessage != null && errorMessage.equals("Failed to bind to the service.")) {
                                AppPreferences.setLastNativeReviewRequestTime(System.currentTimeMillis());
                            } else {
                                CrashHandler.recordError(task.getException());
                            }
                        }
                        if (callback != null) {
                            callback.run();
                        }
                    }
                } catch (Throwable th) {
                    CrashHandler.recordError(th);
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        } catch (Throwable th) {
            // Ignore "The Play Store app is either not installed or not the official version"
            boolean storeNotInstalled = th.getMessage() != null
                    && th.getMessage().contains("The Play Store app is either not installed or not the official version");
            // A missing or unofficial Play Store starts the cooldown instead of being reported.
            if (storeNotInstalled) {
                AppPreferences.setLastNativeReviewRequestTime(System.currentTimeMillis());
            } else {
                CrashHandler.recordError(th);
            }
            if (callback != null) {
                callback.run();
            }
        }
    }
    
    /**
     * Check if the user meets the conditions to be asked for a native review
     */
    public static boolean canRequestReview() {
        // Check logic:
        // 1. User sessions
        if (AppPreferences.getActivityClientOpened() + AppPreferences.getActivityServerOpened() < 10) {
            // Sessions are client plus server opens: 6 + 3 = 9 is below 10, so no review.
            return false;
        }

        // 2. Server Found
        if (TextUtils.isEmpty(AppPreferences.getLastServerUuid()) && TextUtils.isEmpty(AppPreferences.getUuidServer())) {
            // Either stored server id is enough.
            return false;
        }

        // 3. Last Server Failed
        if (!AppUtils.isUnlicensed() && (!AppUtils.isLicensed() || AppPreferences.isConnectionAttemptFailed())) {
            // Unless unlicensed, the user must be licensed with no failed connection attempt.
            return false;
        }
        
        return true;
    }
    
    /**
     * Check if user should see native review based on current context
     * @param activity Current activity
     */
    public static boolean shouldRequestReview(Activity activity) {
        // Same gates as requestReview with forceConditions, minus the Play services check; any
        // exception means no.
        try {
            if (activity == null || activity.isFinishing()) {
                return false;
            }
            
            // First check: Cooldown period since last request
            if (!AppUtils.isOlderThanDays(AppPreferences.getLastNativeReviewRequestTime(), RemoteConfigHelper.getNativeReviewDaysCooldown())) {
                return false;
            }
            
            // Second check: Meets conditions (sessions, server found, etc.)
            // This checks if user currently meets conditions to be asked
            return canRequestReview();
            
        } catch (Throwable th) {
            return false;
        }
    }
}
