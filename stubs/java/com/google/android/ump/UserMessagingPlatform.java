// Stand-in for Google User Messaging Platform (UMP), which is not served here: consent is not required, ads may be requested, no form is available.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    /** Error code of a form that cannot be shown because none is available. */
    private static final int FORM_UNAVAILABLE = 3;

    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation() {

        /** The update always succeeds (on the main looper) and finds that no consent is required. */
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                                             OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener) {
            new Handler(Looper.getMainLooper()).post(onConsentInfoUpdateSuccessListener::onConsentInfoUpdateSuccess);
        }

        // Nothing is cleared here; UMP deletes the stored consent state.
        @Override
        public void reset() {
        }

        @Override
        public int getConsentStatus() {
            return ConsentStatus.NOT_REQUIRED;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
        }

        @Override
        public boolean canRequestAds() {
            return true;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
    };

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(() -> failureListener.onConsentFormLoadFailure(
                new FormError(FORM_UNAVAILABLE, "No available form can be built.")));
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(
                new FormError(FORM_UNAVAILABLE, "Privacy options form is not required.")));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
