/*
 * Builds a Material alert dialog asking the user to rate the app, driven entirely by a
 * DialogConfig. The positive button calls a StoreRatingHelper method chosen by the config's style
 * and records a positive answer in AppRatePrefs, while the optional negative and neutral buttons
 * record neutral or negative answers and save a remind time.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class RatingDialogBuilder {
	public static Dialog createRatingDialog(Activity activity, DialogConfig config) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, config.themeResId);
		builder.setMessage(config.getMessage(activity));
		// The title is set only when isShowFooter is true.
		if (config.isShowFooter()) {
			builder.setTitle(config.getTitle(activity));
		}
		// Back-press cancelling follows isDismissed; isCancelable instead controls the negative
		// button.
		builder.setCancelable(config.isDismissed());
		View view = config.getAnchorView();
		if (view != null) {
			builder.setView(view);
		}
		// The listener is read once here, so the button callbacks ignore later config changes and
		// receive the clicked button id.
		DialogListener listener = config.getListener();
		builder.setPositiveButton(config.getPositiveText(activity), (d, w) -> {
			switch (config.getStyle()) {
				case AMAZON:
					StoreRatingHelper.rateOnAmazon(activity);
					break;
				case SAMSUNG:
					StoreRatingHelper.rateOnSamsung(activity);
					break;
				case HUAWEI:
					StoreRatingHelper.rateOnMarket(activity);
					break;
				// Any style without its own case falls through to openAppPage.
				default:
					StoreRatingHelper.openAppPage(activity);
					break;
			}
			AppRatePrefs.markPositive(activity);
			if (listener != null) listener.onClick(w);
		});
		if (config.isCancelable()) {
			builder.setNegativeButton(config.getNegativeText(activity), (d, w) -> {
				AppRatePrefs.markNeutral(activity);
				AppRatePrefs.saveRemindTime(activity);
				if (listener != null) listener.onClick(w);
			});
		}
		// The neutral button appears only when isShowHeader is true.
		if (config.isShowHeader()) {
			builder.setNeutralButton(config.getNeutralText(activity), (d, w) -> {
				AppRatePrefs.markNegative(activity);
				AppRatePrefs.saveRemindTime(activity);
				if (listener != null) listener.onClick(w);
			});
		}

		return builder.create();
	}
}
