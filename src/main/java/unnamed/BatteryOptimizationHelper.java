package unnamed;

import com.obmevia.babycam.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Helper class to handle battery optimization settings.
 * Prompts user to disable battery optimization for the app.
 */
public class BatteryOptimizationHelper {

	/**
	 * Set to the current time whenever the battery settings screen is launched. It stays 0 if that
	 * never happens in this process.
	 */
	public static long lastPromptTime = 0;

	public BatteryOptimizationHelper() {
		super();
	}

	/**
	 * Request to ignore battery optimizations.
	 */
	public static void requestIgnoreBatteryOptimization(final Activity context) {
		// The ignore-battery-optimization action and the PowerManager check need API 23; on older
		// versions this method does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Skip if the activity is going away
			if (context.isFinishing() || context.isDestroyed()) return;

			try {
				PowerManager powerManager = SystemServices.getPowerManager();

				if (powerManager == null) return;

				// The id is fixed here, so the check and the intent always target this package,
				// whatever package the context belongs to.
				String packageName = "com.obmevia.babycam";

				if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + packageName));

					// Check if intent can be resolved
					if (canResolveIntent(context, intent)) {

						// Xiaomi devices get an explanatory dialog first
						if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
							showBatteryOptimizationDialog(context, intent);
						} else {
							// Remember when the settings screen was opened
							lastPromptTime = System.currentTimeMillis();
							// Request code 109 is used by all three launch paths, so
							// onActivityResult can match the return from settings the same way.
							context.startActivityForResult(intent, 109);
						}
					}
				}
			} catch (Throwable th) {
				// Do not prompt again after a failure
				AppPreferences.setSkipBatteryOptimizations(true);
				// Any failure sets the skip flag, so canSkipBatteryPrompt returns true from then
				// on.
				CrashHandler.recordError(th);
			}
		}
	}

	/**
	 * Check if we should skip the battery optimization prompt.
	 * 
	 * @return true if prompt should be skipped
	 */
	public static boolean canSkipBatteryPrompt(final Activity context) {
		// Every path that cannot or need not prompt returns true: old API, prompt disabled, no
		// PowerManager, already exempt, no handler for the intent, or any error.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		try {
			// Skip if the prompt has been disabled
			if (AppPreferences.isSkipBatteryOptimizations()) {
				return true;
			}

			PowerManager powerManager = SystemServices.getPowerManager();

			if (powerManager == null) {
				return true;
			}

			String packageName = "com.obmevia.babycam";

			// If already ignoring battery optimizations
			if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
				return true;
			} 

			// Reached only when the app is still subject to battery optimization.
			CrashHandler.setCustomValue("isBatteryOptimizations", "false");

			// Check if the system can handle the intent
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			intent.setData(Uri.parse("package:" + packageName));

			return !canResolveIntent(context, intent);
		} catch (Throwable th) {
			CrashHandler.recordError(th);
			return true;
		}
	}

	/**
	 * MATCH_DEFAULT_ONLY limits the query to activities that accept an implicit startActivity,
	 * which is how the intent is later launched.
	 */
	public static boolean canResolveIntent(@NonNull final Context context, @NonNull final Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 
				PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out, and OK opens the settings screen.
	 */
	public static void showBatteryOptimizationDialog(final Activity context, final Intent intent) {
		try {
			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context)
			.setTitle(context.getString(R.string.BATTERY_TITLE))
			.setMessage(context.getString(R.string.BATTERY_MESSAGE))
			.setPositiveButton(context.getString(R.string.OK_BUTTON), (dialog, which) -> {
				// Remember when the settings screen was opened
				lastPromptTime = System.currentTimeMillis();
				context.startActivityForResult(intent, 109);
			})
			.setCancelable(false);

			builder.show();
		} catch (Throwable th) {
			CrashHandler.recordError(th);
			// If dialog fails, launch directly as fallback
			lastPromptTime = System.currentTimeMillis();
			// This fallback call is outside any try, so a failure to start settings propagates to
			// the caller.
			context.startActivityForResult(intent, 109);
		}
	}
}
