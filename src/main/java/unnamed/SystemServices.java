/*
 * Looks up Android system services through one generic method that uses the application context
 * stored in CrashHandler.appContext. Each typed getter passes its manager class to
 * getSystemService, which returns null while that context is unset, so a null can come back from
 * any getter. Nothing is cached, so every call asks the context again.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

public class SystemServices {
	
	public static ActivityManager getActivityManager() {
		return getSystemService(ActivityManager.class);
	}
	
	public static AlarmManager getAlarmManager() {
		return getSystemService(AlarmManager.class);
	}
	
	public static AudioManager getAudioManager() {
		return getSystemService(AudioManager.class);
	}
	
	public static BatteryManager getBatteryManager() {
		return getSystemService(BatteryManager.class);
	}
	
	public static ClipboardManager getClipboardManager() {
		return getSystemService(ClipboardManager.class);
	}
	
	public static ConnectivityManager getConnectivityManager() {
		return getSystemService(ConnectivityManager.class);
	}

	public static DisplayManager getDisplayManager() {
		return getSystemService(DisplayManager.class);
	}
	
	public static InputMethodManager getInputMethodManager() {
		return getSystemService(InputMethodManager.class);
	}
	
	public static KeyguardManager getKeyguardManager() {
		return getSystemService(KeyguardManager.class);
	}
	
	public static LocationManager getLocationManager() {
		return getSystemService(LocationManager.class);
	}
	
	public static NotificationManager getNotificationManager() {
		return getSystemService(NotificationManager.class);
	}
	
	public static PowerManager getPowerManager() {
		return getSystemService(PowerManager.class);
	}

	public static AppOpsManager getAppOpsManager() {
		return getSystemService(AppOpsManager.class);
	}

	/**
	 * ContextCompat.getSystemService maps the class to its service name and can also return null
	 * for a service the device does not provide.
	 */
	public static <T> T getSystemService(Class<T> clazz) {
		Context ctx = CrashHandler.appContext;
		if (ctx == null) {
			return null;
		}
		return ContextCompat.getSystemService(ctx, clazz);
	}
	
	public static Vibrator getVibrator() {
		return getSystemService(Vibrator.class);
	}

	public static WifiManager getWifiManager() {
		return getSystemService(WifiManager.class);
	}

	public static WifiP2pManager getWifiP2pManager() {
		return getSystemService(WifiP2pManager.class);
	}
}
