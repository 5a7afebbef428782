/*
 * Builds the whole settings screen in code and installs it on the fragment's preference manager.
 * The screen holds a general category, a category for the parents' viewing side, a category for
 * the baby camera side, an optional advanced port section and a privacy section. The privacy
 * section sits first or last depending on the GDPR/CCPA and ad-consent state. Before some switches
 * are created, stored flags are rewritten so the screen matches what the device and saved data
 * allow. After installing, the tree goes through resetPreferences, and summaries for three lists
 * are filled from their current stored codes; list dialogs are shown through a material dialog
 * builder.
 */
package com.obmevia.babycam.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.appcompat.app.i0_2;
import androidx.appcompat.widget.f1;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.applovin.impl.sdk.ad.j_2;
import com.obmevia.babycam.R;
import com.obmevia.babycam.ads.AdsHelper;
import com.obmevia.babycam.dialogs.ListPreferenceClickListener;
import com.obmevia.babycam.utils.AdsEligibility;
import com.obmevia.babycam.utils.RemoteConfig;
import com.obmevia.babycam.utils.AppUtils;
import com.obmevia.babycam.utils.PermissionUtils;
import com.obmevia.babycam.utils.AppPreferences;
import app.AppState;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Static activity reference read by T for the picture-in-picture feature checks and by
     * addPrivacySettings for consent information. Both dereference it without a null check, so it
     * must be assigned before the screen is built or a NullPointerException is thrown.
     */
    public static SettingsActivity settingsActivity;

    /**
     * Creates every preference, attaches each to its category, installs the new screen, then fixes
     * up summaries. Several objects are created before they are configured because listeners of
     * other preferences need a reference to them.
     */
    @Override
    public final void T() {
        // gets the context from the preference manager
        androidx.preference.e_2 preferenceManager = V;
        Context context = preferenceManager.a;
        // The root screen is built with the same context the manager holds, and k is called with
        // that manager before any category is added to it.
        PreferenceScreen screen = new PreferenceScreen(context, null);
        screen.k(preferenceManager);

        // Users under GDPR or CCPA who cannot yet be shown ads get the privacy category at the
        // top. The check near the end of this method is the exact negation of this one, so for
        // stable answers addPrivacySettings runs once per build, either here or at the end.
        if ((AdsHelper.isGdpr(context) || AdsHelper.isCcpa(context)) && !AdsHelper.canRequestAds(context)) {
            // Add privacy category
            addPrivacySettings(context, screen);
        }

        // Preference General category
        PreferenceCategory generalCategory = new PreferenceCategory(context, null);
        generalCategory.E = R.layout.preference_category;
        generalCategory.x(AppUtils.getString(R.string.general_category));
        screen.B(generalCategory);

        // Preference Language
        ListPreference languagePref = new ListPreference(context, null);
        languagePref.v("language_settings");
        languagePref.x(AppUtils.getString(R.string.language) + "\u00A0\uD83C\uDF10"); // earth emoji
        languagePref.N = AppUtils.getString(R.string.language) + "\u00A0\uD83C\uDF10";
        // Labels and values come from two parallel resource arrays; position i of one pairs with
        // position i of the other, so both arrays need the same length and order.
        languagePref.T = languagePref.a.getResources().getTextArray(R.array.language_entries);
        languagePref.U = languagePref.a.getResources().getTextArray(R.array.language_values);
        languagePref.D(androidx.appcompat.app.m_2.h().a.a());
        languagePref.w(languagePref.C());
        languagePref.e = new android.support.v4.media.session.f_2((byte) 7);
        generalCategory.B(languagePref);

        // Preference Theme Mode (Night mode)
        ListPreference themeModePref = new ListPreference(context, null);
        themeModePref.v("THEME_MODE");
        themeModePref.x(AppUtils.getString(R.string.night_mode) + "\u00A0\uD83C\uDF19"); // crescent_moon emoji
        themeModePref.N = AppUtils.getString(R.string.night_mode) + "\u00A0\uD83C\uDF19";
        // Three labels pair by position with the codes "0", "1" and "2" set below. The first label
        // depends on the API level: on Android 10 (Q) and later it reads as system default, on
        // older releases as the automatic dark-at-night text.
        CharSequence[] setEntries = new CharSequence[3];
        setEntries[0] = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                AppUtils.getString(R.string.system_default) : AppUtils.getString(R.string.theme_automatic_dark_night);
        setEntries[1] = AppUtils.getString(R.string.no);
        setEntries[2] = AppUtils.getString(R.string.yes);

        themeModePref.T = setEntries;
        // The summary switch after installation maps these same three codes back to the same three
        // labels, so a change here must be mirrored there.
        themeModePref.U =  new CharSequence[] { "0", "1", "2" };
        themeModePref.t = "0"; // default
        themeModePref.e = new androidx.datastore.preferences.protobuf.m_2();
        generalCategory.B(themeModePref);

        // Parent Preference (chromecast connected)
        Preference enableChromecastPref = new SwitchPreferenceCompat(context, null);
        enableChromecastPref.v("CHROMECAST_CONNECTED");
        enableChromecastPref.x(AppUtils.getString(R.string.chromecast) + "\u00A0\uD83D\uDCFA"); // television emoji
        enableChromecastPref.w(AppUtils.getString(R.string.enable_chromecast_desc));
        enableChromecastPref.e = new androidx.privacysandbox.ads.adservices.java.internal.a_2();
        generalCategory.B(enableChromecastPref);

        // Parent Preference (MobileData enabled)
        Preference enableMobileDataPref = new SwitchPreferenceCompat(context, null);
        enableMobileDataPref.v("CONNECTION_MOBILE_DATA");
        enableMobileDataPref.x(AppUtils.getString(R.string.mobile_data_enabled_settings));
        enableMobileDataPref.t = true; // default
        generalCategory.B(enableMobileDataPref);

        // Device name
        Preference deviceNamePref = new Preference(context, null);
        deviceNamePref.v("DEVICE_NAME_CUSTOM");
        deviceNamePref.x(AppUtils.getString(R.string.device_name));
        // The device name is read once, when the screen is built.
        deviceNamePref.w(AppState.getDeviceName());
        deviceNamePref.f = new com.applovin.impl.sdk.ad.m_2(deviceNamePref);
        generalCategory.B(deviceNamePref);

        // Preference category (Watch camera baby)
        PreferenceCategory watchCameraCategory = new PreferenceCategory(context, null);
        watchCameraCategory.E = R.layout.preference_category;
        watchCameraCategory.x(AppUtils.getString(R.string.watch_camera_parents));
        screen.B(watchCameraCategory);

        // Picture-in-picture needs API 26 (O) and the device feature; on any other device the
        // switch is not added and the flag is forced to false, so code reading PIP_ENABLED never
        // finds it on where it can't be changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                settingsActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {

            // If picture in picture is enabled (in case is rejected before)
            if(AppPreferences.getBoolean("PIP_ENABLED", true)
                    && !PermissionUtils.isPipAllowed()) {
                AppPreferences.putBoolean("PIP_ENABLED", false, false);
            }

            // Preference picture in picture
            Preference enablePipPrefClient = new SwitchPreferenceCompat(context, null);
            enablePipPrefClient.v("PIP_ENABLED");
            enablePipPrefClient.x(AppUtils.getString(R.string.enable_pip));
            enablePipPrefClient.w(AppUtils.getString(R.string.enable_pip_desc));
            // The default follows whether PiP is currently allowed, while the baby-side switch
            // below always defaults to false.
            enablePipPrefClient.t = PermissionUtils.isPipAllowed();
            enablePipPrefClient.e = new androidx.activity.result.f_2((byte) 5);
            watchCameraCategory.B(enablePipPrefClient);
        } else {
            // Disables pip if it's enabled
            AppPreferences.putBoolean("PIP_ENABLED", false, false);
        }

        // Preference Automatic rotation screen
        SwitchPreferenceCompat enableAutomaticRotationClient = new SwitchPreferenceCompat(context, null);
        enableAutomaticRotationClient.v("AUTOMATIC_ROTATION_CLIENT2");
        enableAutomaticRotationClient.x(AppUtils.getString(R.string.rotate_screen_automatically));
        enableAutomaticRotationClient.t = false; // default
        watchCameraCategory.B(enableAutomaticRotationClient);

        // Preference sound progress bar
        Preference enableSoundProgressBar = new SwitchPreferenceCompat(context, null);
        enableSoundProgressBar.v("SHOW_SOUND_PROGRESS_BAR");
        enableSoundProgressBar.x(AppUtils.getString(R.string.listen) + "\u00A0\uD83D\uDD0A" + "\u00A0-\u00A0" + AppUtils.getString(R.string.alert) + "\u00A0\uD83D\uDD14"); // + speak speaker emoji + alert bell emoji
        enableSoundProgressBar.w(AppUtils.getString(R.string.show_sound_progress_bar));
        enableSoundProgressBar.t = true; // default
        watchCameraCategory.B(enableSoundProgressBar);

        // Alert and listen
        SwitchPreferenceCompat enableAlertAndListen = new SwitchPreferenceCompat(context, null);
        enableAlertAndListen.v("ALERT_AND_LISTEN");
        enableAlertAndListen.x(AppUtils.getString(R.string.alert) + "\u00A0\uD83D\uDD14\u00A0+\u00A0" + AppUtils.getString(R.string.listen) + "\u00A0\uD83D\uDD0A"); // alert bell emoji + + speak speaker emoji
        enableAlertAndListen.w(AppUtils.getString(R.string.alert_and_listen));

        // Preference list sound alert configuration (if it's 3 --> force alerts vibrations and sound even is silent mode)
        ListPreference enableSoundAlertConfiguration = new ListPreference(context, null);
        enableSoundAlertConfiguration.v("ALERT_BABY_CONFIGURATION");
        enableSoundAlertConfiguration.x(AppUtils.getString(R.string.alert) + "\u00A0\uD83D\uDD14"); // alert bell emoji
        enableSoundAlertConfiguration.N = AppUtils.getString(R.string.alert) + "\u00A0\uD83D\uDD14";
        enableSoundAlertConfiguration.T = new CharSequence[] {
                AppUtils.getString(R.string.alert_only_listen_baby),
                AppUtils.getString(R.string.alert_only_vibration),
                AppUtils.getString(R.string.alert_only_sound),
                AppUtils.getString(R.string.alert_vibration_and_sound),
                AppUtils.getString(R.string.alert_vibration_and_sound_even_is_silent)
        };
        // The five codes pair by position with the five labels: "-1" only listen, "0" only
        // vibration, "1" only sound, "2" vibration and sound, "3" vibration and sound even in
        // silent mode. The summary switch at the end uses the same mapping.
        enableSoundAlertConfiguration.U = new CharSequence[] { "-1", "0", "1", "2", "3" };
        enableSoundAlertConfiguration.t = "3";
        // The listener is given the fragment and the alert-and-listen switch, which is created
        // earlier for this reason.
        enableSoundAlertConfiguration.e = new com.applovin.impl.sdk.ad.e_2(this, enableAlertAndListen);
        watchCameraCategory.B(enableSoundAlertConfiguration);

        Preference enableInstantAlert = new SwitchPreferenceCompat(context, null);
        enableInstantAlert.v("INSTANT_ALERT");
        enableInstantAlert.x(AppUtils.getString(R.string.alert) + "\u00A0\uD83D\uDD14");
        enableInstantAlert.w(AppUtils.getString(R.string.instant_alert_desc1));
        enableInstantAlert.t = false; // default
        enableInstantAlert.e = new androidx.constraintlayout.core.widgets.a_2();
        watchCameraCategory.B(enableInstantAlert);
        // Added only now, after the instant-alert switch, which fixes its place in the list.
        watchCameraCategory.B(enableAlertAndListen);

        // Sound Remember
        Preference enableSoundRemember = new SwitchPreferenceCompat(context, null);
        enableSoundRemember.v("SOUND_REMEMBER");
        enableSoundRemember.x(AppUtils.getString(R.string.listen) + "\u00A0\uD83D\uDD0A" + "\u00A0-\u00A0" +
                AppUtils.getString(R.string.speak) + "\u00A0\uD83C\uDFA4" + " - " + AppUtils.getString(R.string.alert) + "\u00A0\uD83D\uDD14"); // listen, talk and alert emojis
        enableSoundRemember.w(AppUtils.getString(R.string.sound_remember));
        watchCameraCategory.B(enableSoundRemember);

        // 2 way voice communication settings
        Preference pressHoldSpeakParent = new SwitchPreferenceCompat(context, null);
        pressHoldSpeakParent.v("PARENTS_PRESS_HOLD_SPEAK");
        pressHoldSpeakParent.x(AppUtils.getString(R.string.speak) + "\u00A0\uD83C\uDFA4"); // talking mic
        pressHoldSpeakParent.w(AppUtils.getString(R.string.how_work_press_hold_speak));
        watchCameraCategory.B(pressHoldSpeakParent);

        // Download video to gallery section
        Preference downloadVideoToGallery = new SwitchPreferenceCompat(context, null);
        downloadVideoToGallery.v("DOWNLOAD_VIDEO");
        downloadVideoToGallery.x(AppUtils.getString(R.string.save_video) + "\u00A0\uD83C\uDFA5"); // video emoji
        downloadVideoToGallery.w(AppUtils.getString(R.string.download_video_settings_description));
        downloadVideoToGallery.t = true; // default
        watchCameraCategory.B(downloadVideoToGallery);

        // Show clock
        Preference enableShowClockServer = new SwitchPreferenceCompat(context, null);
        enableShowClockServer.v("SHOW_CLOCK");
        enableShowClockServer.x(AppUtils.getString(R.string.show_clock));
        enableShowClockServer.w(AppUtils.getString(R.string.show_clock_desc));
        enableShowClockServer.t = true; // default
        watchCameraCategory.B(enableShowClockServer);

        // Baby Preference automatic first screen configuration (configured below)
        SwitchPreferenceCompat enableAutomaticInitPrefServer = new SwitchPreferenceCompat(context, null);

        // Parents Preference automatic first screen configuration
        SwitchPreferenceCompat enableAutomaticInitPrefParent = new SwitchPreferenceCompat(context, null);
        enableAutomaticInitPrefParent.v("PARENTS_INIT_AUTOMATICALLY");
        enableAutomaticInitPrefParent.x(AppUtils.getString(R.string.automatic_start));
        enableAutomaticInitPrefParent.w(AppUtils.getString(R.string.automatic_start_desc));
        enableAutomaticInitPrefParent.e = new com.applovin.impl.sdk.ad.f_2(enableAutomaticInitPrefServer);
        watchCameraCategory.B(enableAutomaticInitPrefParent);

        // Preference category (Camera baby)
        PreferenceCategory cameraBabyCategory = new PreferenceCategory(context, null);
        cameraBabyCategory.E = R.layout.preference_category;
        cameraBabyCategory.x(AppUtils.getString(R.string.camera_baby));
        screen.B(cameraBabyCategory);

        // The same PiP capability check as on the parents' side, repeated for the baby camera
        // switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                settingsActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {

            // If picture in picture is enabled (in case is rejected before)
            if (AppPreferences.getBoolean("PIP_SERVER_ENABLED2", false) && !PermissionUtils.isPipAllowed()) {
                AppPreferences.putBoolean("PIP_SERVER_ENABLED2", false, false);
            }

            // Preference picture in picture
            Preference enablePipPrefServer = new SwitchPreferenceCompat(context, null);
            enablePipPrefServer.v("PIP_SERVER_ENABLED2");
            enablePipPrefServer.x(AppUtils.getString(R.string.enable_pip));
            enablePipPrefServer.w(AppUtils.getString(R.string.enable_pip_desc));
            enablePipPrefServer.t = false; // default
            enablePipPrefServer.e = new i0_2();
            cameraBabyCategory.B(enablePipPrefServer);
        } else {
            // The baby-side PiP flag is forced off on devices without API 26 or the PiP feature,
            // where the switch is not shown.
            AppPreferences.putBoolean("PIP_SERVER_ENABLED2", false, false);
        }

        // Preference Automatic rotation screen
        SwitchPreferenceCompat enableAutomaticRotationServer = new SwitchPreferenceCompat(context, null);
        enableAutomaticRotationServer.v("AUTOMATIC_ROTATION_SERVER2");
        enableAutomaticRotationServer.x(AppUtils.getString(R.string.rotate_screen_automatically));
        enableAutomaticRotationServer.t = false; // default
        cameraBabyCategory.B(enableAutomaticRotationServer);

        // Camera off by inactivity
        ListPreference enableCameraOffInactivity = new ListPreference(context, null);
        enableCameraOffInactivity.v("MINUTES_INACTIVITY_BABY");
        enableCameraOffInactivity.x(AppUtils.getString(R.string.camera_off_inactivity_pref_title));
        enableCameraOffInactivity.N = AppUtils.getString(R.string.camera_off_inactivity_pref_title);
        enableCameraOffInactivity.T = new CharSequence[] {
                AppUtils.getString(R.string.deactivated),
                formatMinutes( 10),
                formatMinutes( 20),
                formatMinutes( 30),
                formatMinutes( 60),
                formatMinutes( 120),
                formatMinutes( 180)
        };
        enableCameraOffInactivity.U = new CharSequence[] { "0", "10", "20", "30", "60", "120", "180" };
        enableCameraOffInactivity.t = "60"; // default
        enableCameraOffInactivity.e = new androidx.constraintlayout.motion.widget.e_2();
        cameraBabyCategory.B(enableCameraOffInactivity);

        // If screen saver is enabled by default
        boolean enableScreenSaver =
                AppUtils.isScreenSaverDefaultEnabled() || RemoteConfig.getBoolean("screenSaverEnabledDefault");
        String screenSaverId = enableScreenSaver == true ?
                "SCREEN_SAVER_ENABLED_DEFAULT" : "SCREEN_SAVER_DISABLED_DEFAULT";
        // Screen saver preference
        Preference enableScreenSaverServer = new SwitchPreferenceCompat(context, null);
        enableScreenSaverServer.v(screenSaverId);
        enableScreenSaverServer.x(AppUtils.getString(R.string.screen_saver));
        enableScreenSaverServer.w(AppUtils.getString(R.string.screen_saver_desc));
        enableScreenSaverServer.t = enableScreenSaver;
        cameraBabyCategory.B(enableScreenSaverServer);

        // Password mode is switched off when no password is stored; a missing PASSWORD reads as
        // the empty string and clears it too, so the switch never starts on without a password.
        if (AppPreferences.getBoolean("CONNECT_WITH_PASSWORD", false) &&
                AppPreferences.getString("PASSWORD", "").isEmpty()) {
            AppPreferences.putBoolean("CONNECT_WITH_PASSWORD", false, false);
        }

        // Connect with password
        Preference enableServerWithPassword = new SwitchPreferenceCompat(context, null);
        enableServerWithPassword.v("CONNECT_WITH_PASSWORD");
        enableServerWithPassword.x(AppUtils.getString(R.string.connect_password));
        enableServerWithPassword.w(AppUtils.getString(R.string.connect_password_desc));
        // The listener receives the password switch itself.
        enableServerWithPassword.e = new j_2(enableServerWithPassword, (byte) 3);

        // Camera autofocus
        Preference enableAutoFocusCamera = new SwitchPreferenceCompat(context, null);
        enableAutoFocusCamera.v("AUTOFOCUS_CAMERA");
        enableAutoFocusCamera.x(AppUtils.getString(R.string.autofocus_camera));
        enableAutoFocusCamera.t = true; // default
        cameraBabyCategory.B(enableAutoFocusCamera);

        // Use Wide angle cameras
        Preference enableUseWideAngleCameras = new SwitchPreferenceCompat(context, null);
        enableUseWideAngleCameras.v("USE_WIDE_ANGLE_CAMERAS");
        enableUseWideAngleCameras.x(AppUtils.getString(R.string.use_wide_angle_cameras));
        enableUseWideAngleCameras.t = true; // default
        // show preference when has more than one back camera
        if(AppPreferences.getBoolean("HAS_WIDE_ANGLE_CAMERAS", false)) {
            cameraBabyCategory.B(enableUseWideAngleCameras);
        }
        // The password switch is added after the optional wide-angle switch, so it always follows
        // the camera options.
        cameraBabyCategory.B(enableServerWithPassword);

        // Wifi Direct 5 GHz
        SwitchPreferenceCompat enableWifiDirect5Ghz = new SwitchPreferenceCompat(context, null);
        // The SSID entry is created before the 5 GHz switch is configured because that switch's
        // listener takes both of them.
        Preference defineWifiDirect5GhzSsid = new Preference(context, null);

        enableWifiDirect5Ghz.v("WIFI_DIRECT_5GHZ");
        // One 6 GHz check picks both texts: with 6 GHz support the title ends in " 5/6 GHz" and
        // the 5/6 GHz summary is used, otherwise " 5 GHz" and the 5 GHz summary. The same flag is
        // passed to the listener.
        boolean supports5Or6Ghz = AdsEligibility.is6GhzSupported();
        String supports5Or6GhzFinal = supports5Or6Ghz ? " 5/6 GHz" : " 5 GHz";
        enableWifiDirect5Ghz.x(AppUtils.getString(R.string.wifi_direct) + supports5Or6GhzFinal);
        enableWifiDirect5Ghz.w(AppUtils.getString(supports5Or6Ghz ?
                R.string.wifi_direct_5_6ghz_settings_summary : R.string.wifi_direct_5ghz_settings_summary));
        enableWifiDirect5Ghz.t = false; // on default
        enableWifiDirect5Ghz.e = new WifiDirect5GhzChangeListener(supports5Or6Ghz, defineWifiDirect5GhzSsid, enableWifiDirect5Ghz);
        // shows preference just when is able to can enabled
        if (AdsEligibility.is5GhzSupported() || AdsEligibility.is6GhzSupported()) {
            cameraBabyCategory.B(enableWifiDirect5Ghz);
        }

        // defines wifi direct ssid section
        defineWifiDirect5GhzSsid.v("WIFI_DIRECT_SSID_CUSTOM");
        defineWifiDirect5GhzSsid.x(AppUtils.getString(R.string.wifi_direct_hotspot) + " SSID");
        // The summary is empty while no custom SSID is stored. Otherwise it has two lines, the
        // name label with the SSID and the password label with the password, for example "Name X"
        // on the first line and "Password Y" on the second.
        defineWifiDirect5GhzSsid.w(AppPreferences.getWifiDirectSsid().isEmpty() ? "" :
                AppUtils.getString(R.string.name) + " " +
                        AppPreferences.getWifiDirectSsid() + "\n" + AppUtils.getString(R.string.password) + " " +
                        AppPreferences.getWifiDirectPassword());
        defineWifiDirect5GhzSsid.f =
                new WifiDirectSsidClickListener(defineWifiDirect5GhzSsid,  enableWifiDirect5Ghz);
        // The SSID entry is shown only on Android 10 (Q) and later, independent of band support.
        // On older devices the 5 GHz switch may therefore appear without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cameraBabyCategory.B(defineWifiDirect5GhzSsid);
        }

        // Preference automatic first screen configuration
        enableAutomaticInitPrefServer.v("BABY_INIT_AUTOMATICALLY");
        enableAutomaticInitPrefServer.x(AppUtils.getString(R.string.automatic_start));
        enableAutomaticInitPrefServer.w(AppUtils.getString(R.string.automatic_start_desc));
        enableAutomaticInitPrefServer.e = new com.applovin.impl.sdk.nativeAd.d_2(enableAutomaticInitPrefParent);
        cameraBabyCategory.B(enableAutomaticInitPrefServer);

        // The advanced category and its port entry exist only when the remote flag
        // enableChangePort is on.
        if (RemoteConfig.getBoolean("enableChangePort")) {
            // Preference Category
            PreferenceCategory advancedSettings = new PreferenceCategory(context, null);
            advancedSettings.E = R.layout.preference_category;
            advancedSettings.x(AppUtils.getString(R.string.advanced_settings));
            screen.B(advancedSettings);

            // Preference port
            Preference portPreference = new Preference(context, null);
            // The remote HTTPS flag picks the identifier and the default together:
            // "PORT_COMMUNICATIONS_ALLOWS_HTTPS" with 8443, or "PORT_COMMUNICATIONS" with 8080.
            if (RemoteConfig.getBoolean("useHttpsByDefault")) {
                portPreference.v("PORT_COMMUNICATIONS_ALLOWS_HTTPS");
                portPreference.t = 8443;
            } else {
                portPreference.v("PORT_COMMUNICATIONS");
                portPreference.t = 8080;
            }
            portPreference.x(AppUtils.getString(R.string.communications_port));
            // The port returned by AppPreferences is joined with an empty string to turn it into
            // summary text.
            portPreference.w(AppPreferences.getPort() + "");
            portPreference.f = new androidx.datastore.preferences.protobuf.l_2();
            advancedSettings.B(portPreference);
        }

        // Reached in exactly the cases the opening privacy check skips, so the privacy category
        // comes last here.
        if ((!AdsHelper.isGdpr(context) && !AdsHelper.isCcpa(context)) || AdsHelper.canRequestAds(context)) {
            // Add privacy category at the end
            addPrivacySettings(context, screen);
        }

        // Set the preference screen
        PreferenceGroup currentScreen = preferenceManager.e;
        if (screen != currentScreen) {
            if (currentScreen != null) {
                currentScreen.n();
            }
            preferenceManager.e = screen;
            X = true;
            if (Y) {
                Handler handler = this.a0;
                if (!handler.hasMessages(1)) {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }
        // Runs over the freshly installed tree, so every nested preference gets its flags reset
        // before summaries are set.
        resetPreferences(screen);

        ///////////////////////////////////////////////////
        // Modify summary for preferences based on value //
        ///////////////////////////////////////////////////

        // updates Theme Mode status to current value
        ListPreference enableThemeModePref = a("THEME_MODE");
        if (enableThemeModePref != null) {
            if (enableThemeModePref.V != null) {
                // Any string other than "0", "1" or "2" matches no case and leaves the summary as
                // it was.
                switch (enableThemeModePref.V) {
                    case "0": // "System default"
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            themeModePref.w(AppUtils.getString(R.string.system_default));
                        } else {
                            themeModePref.w(AppUtils.getString(R.string.theme_automatic_dark_night));
                        }
                        break;
                    case "1": // "No"
                        themeModePref.w(AppUtils.getString(R.string.no));
                        break;
                    case "2": // "Yes"
                        themeModePref.w(AppUtils.getString(R.string.yes));
                        break;
                }
            }
        }

        ListPreference enableCameraOffInactivityPreference = a("MINUTES_INACTIVITY_BABY");
        if (enableCameraOffInactivityPreference != null)  {
            if (enableCameraOffInactivityPreference.V != null) {
                // if is disabled
                if (enableCameraOffInactivityPreference.V.equals("0")) {
                    enableCameraOffInactivity.w(AppUtils.getString(R.string.deactivated));
                } else {
                    // it's set with the custom value
                    int timerValue =
                        Integer.parseInt(enableCameraOffInactivityPreference.V);
                    String minutesText = AppUtils.formatNumber(timerValue);
                    enableCameraOffInactivity.w(AppUtils.getFormattedString(R.string.camera_off_inactivity_pref_desc,
                        minutesText));
                }
            }
        }

        ListPreference enableSoundAlertConfigurationPreference = a("ALERT_BABY_CONFIGURATION");
        if (enableSoundAlertConfigurationPreference != null) {
            if (enableSoundAlertConfigurationPreference.V != null) {
                // Each code sets the alert list's summary to its label. "-1" is the only case that
                // calls y and B with false on the alert-and-listen switch; the other four codes
                // only call y(true). Unknown codes change nothing.
                switch (enableSoundAlertConfigurationPreference.V) {
                    case "-1":
                        enableSoundAlertConfiguration.w(AppUtils.getString(R.string.alert_only_listen_baby));
                        enableAlertAndListen.y(false);
                        enableAlertAndListen.B(false);
                        break;
                    case "0":
                        enableSoundAlertConfiguration.w(AppUtils.getString(R.string.alert_only_vibration));
                        enableAlertAndListen.y(true);
                        break;
                    case "1":
                        enableSoundAlertConfiguration.w(AppUtils.getString(R.string.alert_only_sound));
                        enableAlertAndListen.y(true);
                        break;
                    case "2":
                        enableSoundAlertConfiguration.w(AppUtils.getString(R.string.alert_vibration_and_sound));
                        enableAlertAndListen.y(true);
                        break;
                    case "3":
                        enableSoundAlertConfiguration.w(AppUtils.getString(R.string.alert_vibration_and_sound_even_is_silent));
                        enableAlertAndListen.y(true);
                        break;
                }
            }
        }
    }

    /**
     * Creates the preference dialog
     *
     * @param preference to show
     */
    @Override
    public final void f(DialogPreference preference) {
        // Only list preferences get the material dialog; any other dialog preference goes to the
        // default handling. Every list built in T assigns N, so the fallback to h covers lists
        // built elsewhere. The index from B on the current code is the preselected row, and the
        // click listener receives the list preference.
        if (preference instanceof ListPreference) {
            ListPreference listPref = (ListPreference) preference;
            int preselect = listPref.B(listPref.V);
            Context activity = N();
            com.google.android.material.dialog.b_2 builder =
                new com.google.android.material.dialog.b_2(activity);
            CharSequence nullableDialogTitle = listPref.N;
            CharSequence dialogTitle = nullableDialogTitle == null
                ? listPref.h
                : nullableDialogTitle;
            builder.a.d = dialogTitle;
            // Initialize the builder with the list of all options, pre-select the value and the click listener
            builder.h(listPref.T, preselect, new ListPreferenceClickListener(listPref, (byte) 2));
            // add a negative button
            builder.e(listPref.R, null);
            builder.a().show();
        } else {
            super.f(preference);
        }
    }

    // formats minutes to be shown
    public static String formatMinutes(int minutesInt) {
        // The number drives both the plural form and the shown text. Example: 120 selects the
        // plural for quantity 120 and inserts 120 as formatted by AppUtils into minutes_format.
        return AppUtils.getQuantityString(
                new Object[]{AppUtils.formatNumber(minutesInt)},
                R.plurals.minutes_format,
                minutesInt);
    }

    // resets the state of every preference in the group, recursively
    public static void resetPreferences(PreferenceGroup preferenceGroup) {
        // Only the children are visited, not the group passed in. Each child with B set has it
        // cleared and h() called, then gets z true and A false; nested groups such as categories
        // are walked recursively, so the whole tree under the screen is covered.
        for (int i = 0; i < preferenceGroup.O.size(); i++) {
            Preference preference = preferenceGroup.D(i);
            if (preference.B) {
                preference.B = false;
                preference.h();
            }
            preference.z = true;
            preference.A = false;
            if (preference instanceof PreferenceGroup) {
                resetPreferences((PreferenceGroup) preference);
            }
        }
    }

    /**
     * Adds a privacy category with one entry keyed "ads_privacy" only when two checks pass. First,
     * the remote flag enableAdsPrivacySettings is on and the user is either outside GDPR or
     * enableAdsPrivacySettingsGDPR is on, or the user is under GDPR and ads cannot be requested.
     * Second, the consent information, read through the static activity rather than the given
     * context, reports privacy options as REQUIRED. Example: a GDPR user without ad consent passes
     * the first check whatever the remote flags say, yet nothing is added unless the status is
     * REQUIRED.
     */
    public static void addPrivacySettings(Context context, PreferenceScreen screen) {
        boolean isGdpr = AdsHelper.isGdpr(context);
        boolean canRequestAds = AdsHelper.canRequestAds(context);
        boolean enableAdsPrivacySettings =
            (RemoteConfig.getBoolean("enableAdsPrivacySettings") &&
                (!isGdpr || RemoteConfig
                    .getBoolean("enableAdsPrivacySettingsGDPR"))) ||
                (isGdpr && !canRequestAds);

        // Check if privacy options are required
        boolean isPrivacyOptionsRequired = enableAdsPrivacySettings &&
            UserMessagingPlatform.getConsentInformation(settingsActivity)
                .getPrivacyOptionsRequirementStatus() ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;

        // Privacy
        if (isPrivacyOptionsRequired) {
            // Preference Category
            PreferenceCategory privacyCategory = new PreferenceCategory(context, null);
            privacyCategory.E = R.layout.preference_category;
            privacyCategory.x(AppUtils.getString(R.string.privacy_category));
            screen.B(privacyCategory);

            // The entry's handler is an f1 instance set on the preference before it is added to
            // the category.
            Preference adsPrivacyPreference = new Preference(context, null);
            adsPrivacyPreference.v("ads_privacy");
            adsPrivacyPreference.x(AppUtils.getString(R.string.ads_privacy_settings));
            adsPrivacyPreference.w(AppUtils.getString(R.string.ads_privacy_settings_desc));
            adsPrivacyPreference.f = new f1();
            privacyCategory.B(adsPrivacyPreference);
        }
    }

}
