/*
 * Holds app-wide constants: intent actions and extras, status strings, port numbers and the MJPEG
 * multipart framing pieces. It also has a mutable default device name and two locale helpers.
 * Other classes read these values. PortManager takes its alternate and default ports from here,
 * and CameraOnOffHelper and UpdateAppHelper use CONNECTION_BY_CLOUD and the play/pause actions.
 */
package unnamed;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.Locale;

public class AppConstants {

	public static final String APP_VERSION = "2.56";
	public static final boolean DEBUG_MODE = false;
	public static final String PRODUCT_CODE = "YOUR_CAST_APP_ID";
	public static final int CHECK_INTERVAL_MS = 500;
	/**
	 * PortManager uses this as the starting value of its UDP audio port. Its open and close
	 * methods only touch the audio port separately when the audio port differs from this value.
	 */
	public static final int UDP_PORT_DEFAULT = 50001;
	/**
	 * PortManager opens, deletes, maps and checks this port over TCP, and UDP_PORT_ALT over UDP.
	 */
	public static final int TCP_PORT_ALT = 50002;
	public static final int UDP_PORT_ALT = 50003;
	
	/**
	 * Part delimiter lines in the body use this value after two dashes, while the Content-Type
	 * header names it bare.
	 */
	public static final String MULTIPART_BOUNDARY = "Ba4oTvQMY8ew04N8dcnM";// MJPEG multipart boundary
	/**
	 * Under the multipart format each part opens with CRLF, the delimiter and CRLF. This string
	 * therefore goes before every frame, including the first.
	 */
	public static final String MULTIPART_BOUNDARY_PREFIX = "\r\n--" + MULTIPART_BOUNDARY + "\r\n";
	/**
	 * Ends right after "Content-Length: ", so the writer must append the frame's byte count and
	 * then PART_HEADER_END.
	 */
	public static final String IMAGE_PART_HEADER = "Content-Type: image/jpeg\r\nContent-Length: ";
	/**
	 * The empty line made by the double CRLF closes the part headers; the JPEG bytes follow it.
	 */
	public static final String PART_HEADER_END = "\r\n\r\n";
	/**
	 * With multipart/x-mixed-replace, each new part replaces the previous one. A stream of JPEG
	 * parts therefore shows as live video.
	 */
	public static final String MJPEG_CONTENT_TYPE = "multipart/x-mixed-replace; boundary=" + MULTIPART_BOUNDARY;// MJPEG content type
	
	public static final String LISTEN_4G_ACTION = "LISTEN4G";
	public static final String REMOTE_IP_EXTRA = "REMOTE_IP";
	public static final String UPDATE_INFO_STATUS_EXTRA = "UPDATE_INFO_STATUS";
	
	public static final String CLIENT_OFFLINE_STATUS = "CLIENT_OFFLINE";
	public static final String CLIENT_OFFLINE_OTHER_WIFI_STATUS = "CLIENT_OFFLINE_OTHER_WIFI";
	public static final String CLIENT_OFFLINE_WIFI_DIRECT_STATUS = "CLIENT_OFFLINE_WIFI_DIRECT";
	public static final String SERVER_OFFLINE_STATUS = "SERVER_OFFLINE";
	public static final String SERVER_OFFLINE_SILENT_STATUS = "SERVER_OFFLINE_SILENT";
	
	public static final String END_CONNECTION_TCP_ACTION = "END_CONNECTION_TCP";
	public static final String STOP_AUDIO_TRUE_ACTION = "STOP_AUDIO_TRUE";
	public static final String STOP_AUDIO_ERROR_ACTION = "STOP_AUDIO_ERROR";
	public static final String STOP_AUDIO_ERROR_FROM_SERVER_ACTION = "STOP_AUDIO_ERROR_FROM_SERVER";
	public static final String AUDIO_NOT_UPDATING_ACTION = "AUDIO_NOT_UPDATING";
	
	public static final String TURN_ON_SCREEN_AUDIO_NOT_UPDATING_ACTION = "TURN_ON_SCREEN_AUDIO_NOT_UPDATING";
	public static final String OPEN_GALLERY_ACTION = "OPEN_GALLERY";
	public static final String NOTIFICATION_URI_EXTRA = "NOTIFICATION_URI";
	public static final String NOTIFICATION_IS_PHOTO_EXTRA = "NOTIFICATION_IS_PHOTO";
	public static final String NOTIFICATION_ID_EXTRA = "NOTIFICATION_ID";
	
	public static final String STOP_AUDIO_PARENT_TRUE_ACTION = "STOP_AUDIO_PARENT_TRUE";
	public static final String STOP_AUDIO_PARENT_ERROR_ACTION = "STOP_AUDIO_PARENT_ERROR";
	
	public static final String PAUSE_RESUME_CAMERA_ACTION = "PAUSE_RESUME_CAMERA";
	public static final String AUDIO_STOP_WITH_SCREEN_OFF_ACTION = "AUDIO_STOP_WITH_SCREEN_OFF";
	public static final String STOP_VIDEO_ACTION = "STOP_VIDEO";
	public static final String STOP_ALERT_ACTION = "STOP_ALERT";
	
	public static final String AUDIO_PIP_ACTION = "AUDIO_PIP";
	public static final String AUDIO_PARENT_PIP_ACTION = "AUDIO_PARENT_PIP";	
	
	public static final String ERROR_CAMERA_ACTION = "ERROR_CAMERA";
	public static final String ERROR_CAMERA_8080_ACTION = "ERROR_CAMERA_8080";
	public static final String ERROR_CAMERA_MEMORY_ACTION = "ERROR_CAMERA_MEMORY";
	public static final String ERROR_PERMISSIONS_ACTION = "ERROR_PERMISSIONS";
	
	public static final String IMAGE_TYPE = "IMAGE";
	public static final String DEVICE_NAME_SERVER_KEY = "nameDeviceServer";
	public static final String WIFI_P2P_THIS_DEVICE_CHANGED_ACTION = "com.obmevia.babycam.wifiDirect.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION";
	public static final int RETRY_LIMIT = 8;
	public static final int CONNECT_RETRIES = 5;
	public static final int PING_RETRIES = 5;
	public static final String CHARGING_STATUS_TEXT = "Charging";
	public static final String NOT_CHARGING_STATUS_TEXT = "Not charging";
	public static final String APP_PACKAGE_NAME = "com.obmevia.babycam";// app package
	public static final String GMS_PACKAGE_NAME = "com.google.android.gms";// gms package
	public static final String REMOVE_ADS_KEY = "remove_ads";
	public static final String DEVICE_NAME_NOT_FOUND_KEY = "deviceNameNotFound";
	/**
	 * CameraOnOffHelper and UpdateAppHelper compare AppState.getDeviceName() with this value to
	 * choose the socket request path instead of a direct HTTP call.
	 */
	public static final String CONNECTION_BY_CLOUD = "CONNECTION_BY_CLOUD";
	/**
	 * Not final and not a compile-time constant. AppUtils.getDeviceModelName runs when this class
	 * is first initialized, which reading the final String constants above does not trigger
	 * because they are inlined.
	 */
	public static String defaultDeviceName = AppUtils.getDeviceModelName();
	
	/**
	 * Returns AppUtils.getLocaleName() unchanged.
	 */
	public static String getStoredKey(){
		return AppUtils.getLocaleName();
	}
	/**
	 * Prefers the per-app locales set through AppCompatDelegate. When none are set,
	 * toLanguageTags() gives an empty string.
	 */
	public static String getLanguageTag(){
		String languageTag = AppCompatDelegate.getApplicationLocales().toLanguageTags();
		if(languageTag.isEmpty()){
			// Only the bare language code is returned here. For example, a default locale of en-US
			// yields "en", not "en-US".
			languageTag = Locale.getDefault().getLanguage();
		}
		return languageTag;
	}

	/**
	 * Wifi Direct feature
	 */
	public static final String WIFI_DIRECT_TYPE = "WiFiDirect";
	public static final String FROM_CLIENT_SEARCH_ACTIVITY = "FromClientSearchActivity";
	public static final String FROM_CLIENT_CHOOSE_ACTIVITY = "FromClientChooseActivity";
	public static final String DEVICE_NAME_SERVER_WIFI_DIRECT_KEY = "nameDeviceServerWiFiDirect";
	
	public static final int LIST_LIMIT = 50;
	public static final String NOTIFICATION_ACTION_EXTRA = "NOTIFICATION_ACTION";
	/**
	 * CameraOnOffHelper passes this and PAUSE_ACTION to ClientActivity.onCameraStateChanged when
	 * the camera reports ON or OFF.
	 */
	public static final String PLAY_ACTION = "PLAY";
	public static final String PAUSE_ACTION = "PAUSE";
	public static final String MUSIC_OFF_ACTION = "MUSIC_OFF";
	public static final String MUSIC_PREVIOUS_ACTION = "MUSIC_PREVIOUS";
	public static final String MUSIC_NEXT_ACTION = "MUSIC_NEXT";
	
	public static final String INSTALL_ERROR_MESSAGE = "The app may not have been installed correctly.\n\n" +
														"Please install the original app from the Google Play Store.\n\n" +
														"If you have downloaded it from Google Play Store and you are seeing this message, " +
														"please contact us by email at support@mail.example";	
	
	public static final String INVALID_PASSWORD_TEXT = "Invalid password";
	public static final String JSON_FORMAT = "JSON";
	public static final String STATUS_CODE_0 = "0";
	public static final String STATUS_CODE_1 = "1";
	public static final String STATUS_CODE_2 = "2";
	public static final String NBSP_TEXT = "\u00a0"; //non-breaking space
}
