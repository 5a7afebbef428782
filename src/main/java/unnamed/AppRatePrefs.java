/*
 * Keeps app-rating state in one private SharedPreferences file: the install time, the launch
 * count, the last rating answer and the time of the last remind request. Readers return 0 or false
 * when a key is absent. Each writer opens an editor and calls apply, so the change is visible in
 * memory at once and reaches disk asynchronously. Each of the three mark methods sets one of the
 * positive, neutral and negative flags and clears the other two.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.Date;

final public class AppRatePrefs {
	public static final String PREF_FILE = "android_rate_pref_file";

	public static final String KEY_INSTALL_DATE = "android_rate_install_date";
	/**
	 * saveLaunchTimes overwrites this count with the caller's value. Nothing shown here increments
	 * it.
	 */
	public static final String KEY_LAUNCH_TIMES = "android_rate_launch_times_new";
	public static final String KEY_POSITIVE = "android_rate_positive";
	public static final String KEY_NEUTRAL = "android_rate_neutral";
	public static final String KEY_NEGATIVE = "android_rate_negative";
	/**
	 * saveRemindTime stores the current epoch-millisecond time under this key, and
	 * getRemindInterval reads it back, or 0 if it was never saved.
	 */
	public static final String KEY_REMIND_INTERVAL = "android_rate_remind_interval";

	@SuppressLint("CommitPrefEdits")
	public static SharedPreferences getPrefs(@NonNull Context context) {
		return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	@SuppressLint("CommitPrefEdits")
	public static SharedPreferences.Editor getEditor(@NonNull Context context) {
		return getPrefs(context).edit();
	}

	/**
	 * Returns the stored install time in epoch milliseconds. When none is stored (0), it saves the
	 * current time first and then returns a second timestamp taken just after, so on that first
	 * call the result can differ from the stored value by a few milliseconds.
	 */
	public static long getInstallDate(@NonNull Context context) {
		long millis = getPrefs(context).getLong(KEY_INSTALL_DATE, 0L);
		if (millis == 0L) {
			saveInstallDate(context);
			Date now = new Date();
			millis = now.getTime();
		}
		return millis;
	}

	public static int getLaunchTimes(@NonNull Context context) {
		return getPrefs(context).getInt(KEY_LAUNCH_TIMES, 0);
	}

	public static boolean isNegative(@NonNull Context context) {
		return getPrefs(context).getBoolean(KEY_NEGATIVE, false);
	}

	public static boolean isNeutral(@NonNull Context context) {
		return getPrefs(context).getBoolean(KEY_NEUTRAL, false);
	}

	public static boolean isPositive(@NonNull Context context) {
		return getPrefs(context).getBoolean(KEY_POSITIVE, false);
	}

	public static long getRemindInterval(@NonNull Context context) {
		return getPrefs(context).getLong(KEY_REMIND_INTERVAL, 0L);
	}

	/**
	 * True only while no install time is stored. Check it before calling getInstallDate, because
	 * that call stores one as a side effect.
	 */
	public static boolean isNewInstall(@NonNull Context context) {
		return getPrefs(context).getLong(KEY_INSTALL_DATE, 0L) == 0L;
	}

	public static void saveInstallDate(@NonNull Context context) {
		SharedPreferences.Editor editor = getEditor(context);
		Date now = new Date();
		editor.putLong(KEY_INSTALL_DATE, now.getTime());
		editor.apply();
	}

	public static void saveLaunchTimes(@NonNull Context context, int times) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(KEY_LAUNCH_TIMES, times);
		editor.apply();
	}

	/**
	 * All three flags are written in one apply, so after a single mark call exactly one of them is
	 * true.
	 */
	public static void markNegative(@NonNull Context context) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(KEY_POSITIVE, false);
		editor.putBoolean(KEY_NEUTRAL, false);
		editor.putBoolean(KEY_NEGATIVE, true);
		editor.apply();
	}

	public static void markNeutral(@NonNull Context context) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(KEY_POSITIVE, false);
		editor.putBoolean(KEY_NEUTRAL, true);
		editor.putBoolean(KEY_NEGATIVE, false);
		editor.apply();
	}

	public static void markPositive(@NonNull Context context) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(KEY_POSITIVE, true);
		editor.putBoolean(KEY_NEUTRAL, false);
		editor.putBoolean(KEY_NEGATIVE, false);
		editor.apply();
	}

	public static void saveRemindTime(@NonNull Context context) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(KEY_REMIND_INTERVAL);
		Date now = new Date();
		editor.putLong(KEY_REMIND_INTERVAL, now.getTime());
		editor.apply();
	}
}
