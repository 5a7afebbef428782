/*
 * Builds the whole settings screen in code: switches and lists are grouped into general,
 * parent-side and baby-side categories, plus optional communications and ad-privacy categories,
 * and every row is then styled. Each preference persists under its own key through the preference
 * manager. Change listeners apply side effects at once (locale, night mode, dialogs, snackbars)
 * and return false to reject a value. Summaries for the theme, inactivity and alert lists are set
 * in their listeners and set once more after the screen is attached, when the stored values can be
 * read. List dialogs are replaced by a Material single-choice dialog that sends each selection
 * through the same listeners.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Locale;

/**
 * Fragment that hosts the settings screen; it holds no fields, so all state lives in the
 * preferences themselves, AppPreferences and AppState.
 */
public class PreferencesFragment extends PreferenceFragmentCompat {

    /**
     * No-argument constructor that the fragment framework needs to re-create this fragment after a
     * configuration change or process restart.
     */
    public PreferencesFragment() {
    }

    // ========================= HELPERS =========================

    /**
     * Busca el entryValue más compatible con la configuración regional del usuario.
     *
     * @param userLocales Etiqueta de idioma(s) del usuario (formato BCP 47). Ejemplo: "es-ES,en-US"
     * @param entryValues Valores posibles de entradas configuradas en el ListPreference.
     * @return El mejor match encontrado, o cadena vacía si no hay compatibilidad exacta o parcial.
     */
    public static String findMatchingEntryValue(String userLocales, CharSequence[] entryValues) {
        // --- Validación temprana ---
        if (TextUtils.isEmpty(userLocales) || entryValues == null || entryValues.length == 0) {
            // Empty input or no candidates gives an empty string, which matches no list entry. An
            // empty locale list from AppCompat means the app follows the system locale, so no
            // entry is preselected then.
            return "";
        }

        // --- 1. Match exacto con la cadena de idiomas completa ---
        for (CharSequence entry : entryValues) {
            // Tier 1 compares the whole comma-separated input, so a single-tag input such as "fr"
            // matches an entry "fr" here before any parsing.
            if (entry != null && entry.toString().equalsIgnoreCase(userLocales)) {
                return entry.toString();
            }
        }

        // --- 2. Match por el tag completo de cada locale de la lista ---
        LocaleListCompat localeList = LocaleListCompat.forLanguageTags(userLocales);

        // Parsing splits the comma list into locales in user priority order; tier 2 returns the
        // first locale whose full tag equals an entry, ignoring case, e.g. "pt-BR" against entry
        // "pt-BR".
        for (int i = 0; i < localeList.size(); i++) {
            Locale locale = localeList.get(i);
            // A null slot is skipped so the remaining locales are still tried.
            if (locale == null) continue;

            // Tag completo del locale
            String tag = locale.toLanguageTag();
            for (CharSequence entry : entryValues) {
                if (entry != null && entry.toString().equalsIgnoreCase(tag)) {
                    return entry.toString();
                }
            }
        }

        // --- 3. Match parcial con idiomas con scripts variables (ej. "zh-Hans" vs "zh-Hant") ---
        for (int i = 0; i < localeList.size(); i++) {
            Locale locale = localeList.get(i);
            if (locale == null) continue;

            String lang = locale.getLanguage();
            String script = null;
            if (locale.getScript() != null) {
                script = locale.getScript();
            }

            // Si tiene script específico (ej. "zh-Hans", "zh-Hant"), probar match con eso
            if (!TextUtils.isEmpty(script)) {
                // Locale.getScript gives an empty string when there is no script, so only
                // script-bearing locales reach this join; "zh-Hant-TW" becomes "zh-Hant" and
                // matches that entry even though tier 2 missed the region-qualified tag.
                String langScript = lang + "-" + script;
                for (CharSequence entry : entryValues) {
                    if (entry != null && entry.toString().equalsIgnoreCase(langScript)) {
                        return entry.toString();
                    }
                }
            }
        }

        // --- 4. Match parcial por idioma principal (ej. "es", "fr", "en") ---
        for (int i = 0; i < localeList.size(); i++) {
            Locale locale = localeList.get(i);
            if (locale == null) continue;

            // This tier runs only after every locale has failed tiers 2 and 3, so a later locale's
            // exact tag still beats an earlier locale's bare language. Example: "es-ES,en-US"
            // against {"en-US","es"} returns "en-US" in tier 2, while against {"en","es"} it
            // reaches this tier and returns "es".
            String lang = locale.getLanguage();
            // equivalencias entre códigos de idioma antiguos y actuales
            if ("id".equalsIgnoreCase(lang)) {
                // Only this tier rewrites codes: Indonesian is looked up as "in", while the other
                // two are looked up as "he" and "yi", so entry values for these languages must use
                // exactly these spellings to be found here.
                lang = "in"; // Indonesio
            } else if ("iw".equalsIgnoreCase(lang)) {
                lang = "he"; // Hebreo
            } else if ("ji".equalsIgnoreCase(lang)) {
                lang = "yi"; // Yiddish
            }

            // An empty language, as for an undetermined locale, is never compared against the
            // entries.
            if (!TextUtils.isEmpty(lang)) {
                for (CharSequence entry : entryValues) {
                    if (entry != null && entry.toString().equalsIgnoreCase(lang)) {
                        return entry.toString();
                    }
                }
            }
        }

        // --- 5. Fallback: cadena vacía ---
        return "";
    }

    // ========================= LIFECYCLE =========================

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences are created with the manager's context so they share its storage; the screen
        // is built up here and attached only near the end of this method.
        Context context = getPreferenceManager().getContext();
        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(context);

        // The privacy category is added either first, when consent is required, or last through
        // the mirrored check near the end, so its position depends on this answer.
        if (ConsentManager.requiresConsent(context)) {
            addPrivacyCategory(context, preferenceScreen);
        }

        // --- Categoría: Ajustes generales (General) ---
        PreferenceCategory generalCategory = new PreferenceCategory(context);
        generalCategory.setLayoutResource(R.layout.preference_category);
        generalCategory.setTitle(AppUtils.getStringSafe(R.string.general_settings));
        preferenceScreen.addPreference(generalCategory);

        // --- Configuración de idioma de la app ---
        ListPreference languagePreference = new ListPreference(context);
        languagePreference.setKey("language_settings");
        languagePreference.setTitle(AppUtils.getStringSafe(R.string.language) + "\u00A0\uD83C\uDF10");
        languagePreference.setDialogTitle(AppUtils.getStringSafe(R.string.language) + "\u00A0\uD83C\uDF10");
        languagePreference.setEntries(R.array.language_entries);
        languagePreference.setEntryValues(R.array.language_values);
        // The current app-wide locale tags are mapped to the closest entry value; when nothing
        // matches, the empty result selects no entry and the summary below has no label to show.
        String language = findMatchingEntryValue(AppCompatDelegate.getApplicationLocales().toLanguageTags(), languagePreference.getEntryValues());
        languagePreference.setValue(language);
        languagePreference.setSummary(languagePreference.getEntry());

        languagePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            String languageCode = (String) newValue;

            // Applies the chosen tag app-wide through AppCompat and raises the shared standby
            // flag; returning true lets the list store the new value.
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(languageCode));
            AppState.standbyMode = true;
            return true;
        });

        generalCategory.addPreference(languagePreference);

        // --- Configuración de tema ---
        ListPreference themePreference = new ListPreference(context);
        themePreference.setKey("THEME_MODE");
        themePreference.setTitle(AppUtils.getStringSafe(R.string.theme) + "\u00A0\uD83C\uDF19"); // 🌙
        themePreference.setDialogTitle(AppUtils.getStringSafe(R.string.theme) + "\u00A0\uD83C\uDF19");
        // Before API 29 the first label reads as automatic instead of system default, matching the
        // night mode that "0" applies in the listener; the stored values "0", "1" and "2" are the
        // same on every API level, with "0" as the default.
        themePreference.setEntries(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new CharSequence[]{AppUtils.getStringSafe(R.string.theme_system_default), AppUtils.getStringSafe(R.string.theme_light), AppUtils.getStringSafe(R.string.theme_dark),} : new CharSequence[]{AppUtils.getStringSafe(R.string.theme_auto), AppUtils.getStringSafe(R.string.theme_light), AppUtils.getStringSafe(R.string.theme_dark)});
        themePreference.setEntryValues(new CharSequence[]{"0", "1", "2"});
        themePreference.setDefaultValue("0"); // "System" como valor por defecto

        themePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            try {
                String mode = (String) newValue;

                switch (mode) {
                    // On API 29+ "0" follows the system dark setting; older releases fall back to
                    // AppCompat's time-based automatic mode, with a matching summary.
                    case "0":
                        // System
                        AppCompatDelegate.setDefaultNightMode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
                        preference.setSummary(AppUtils.getStringSafe(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? R.string.theme_system_default : R.string.theme_auto));
                        break;
                    case "1":
                        // Light
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        preference.setSummary(AppUtils.getStringSafe(R.string.theme_light));
                        break;
                    case "2":
                        // Dark
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        preference.setSummary(AppUtils.getStringSafe(R.string.theme_dark));
                        break;
                    // An unknown value leaves night mode untouched and blanks the summary.
                    default:
                        preference.setSummary("");
                        break;
                }
                // The host activity is recreated so the new night mode shows at once, then the
                // standby flag is raised; recreation is skipped when the activity is gone or
                // finishing.
                recreateActivity();
                AppState.standbyMode = true;
            } catch (Throwable throwable) {
                // On failure the error is recorded, the activity is recreated and a generic toast
                // is shown; a second failure inside this handler is only recorded, and the
                // listener still returns true.
                try {
                    CrashHandler.recordError(throwable);
                    recreateActivity();
                    ToastHelper.showDefaultToast(getActivity());
                } catch (Throwable throwableApply) {
                    CrashHandler.recordError(throwableApply);
                }
            }
            return true;
        });

        // --- Chromecast ---
        Preference chromecastPref = new SwitchPreferenceCompat(context);
        chromecastPref.setKey("CHROMECAST_CONNECTED");
        chromecastPref.setTitle(AppUtils.getStringSafe(R.string.chromecast) + "\u00A0\uD83D\uDCFA");
        chromecastPref.setSummary(AppUtils.getStringSafe(R.string.chromecast_summary));


        chromecastPref.setOnPreferenceChangeListener((preference, newValue) -> {
            try {
                // CASO: Se desactiva → permitir el cambio sin validaciones
                if (Boolean.FALSE.equals(newValue)) {
                    // Switching off needs no check and is always accepted.
                    return true;
                }

                // Switching on is accepted only when the AppUtils cast check for the current
                // activity returns true; an exception records the error, shows a toast and rejects
                // the change.
                return AppUtils.checkPlayServicesForCast(getActivity());
            } catch (Throwable throwable) {
                CrashHandler.recordError(throwable);
                ToastHelper.showDefaultToast(getActivity());
            }
            return false;
        });

        // --- Conexión mobile data ---
        Preference wifiMobileDataPref = new SwitchPreferenceCompat(context);
        // This switch has no listener; it only persists a boolean under its key, defaulting to
        // true, as do several plain switches below.
        wifiMobileDataPref.setKey("CONNECTION_MOBILE_DATA");
        wifiMobileDataPref.setTitle(AppUtils.getStringSafe(R.string.connection_mobile_data));
        wifiMobileDataPref.setDefaultValue(true);

        // --- Nombre personalizado del dispositivo ---
        Preference deviceNameCustomPref = new Preference(context);
        deviceNameCustomPref.setKey("DEVICE_NAME_CUSTOM");
        deviceNameCustomPref.setTitle(AppUtils.getStringSafe(R.string.device_name));
        // The summary starts as the local address from AppState, and the rename dialog is handed
        // this row along with the activity.
        deviceNameCustomPref.setSummary(AppState.getLocalAddress());

        deviceNameCustomPref.setOnPreferenceClickListener(preference -> {
            DeviceNameDialog.showDeviceNameDialog(getActivity(), deviceNameCustomPref);
            return true;
        });

        generalCategory.addPreference(themePreference);

        generalCategory.addPreference(chromecastPref);
        generalCategory.addPreference(wifiMobileDataPref);
        generalCategory.addPreference(deviceNameCustomPref);

        // --- Categoría: Ajustes video / audio ---
        PreferenceCategory audioVideoCategory = new PreferenceCategory(context);
        audioVideoCategory.setLayoutResource(R.layout.preference_category);
        audioVideoCategory.setTitle(AppUtils.getStringSafe(R.string.parents_settings));
        preferenceScreen.addPreference(audioVideoCategory);

        // --- Habilitar PiP ---
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getActivity().getPackageManager().hasSystemFeature("android.software.picture_in_picture")) {
            // A stored "on" is cleared when the system no longer allows the PiP operation, so the
            // switch does not open in a state the system refuses.
            if (AppPreferences.isPipEnabled() && !PermissionUtils.isPipOpAllowed()) {
                AppPreferences.setPipEnabled(false);
            }
            Preference pipEnabled = new SwitchPreferenceCompat(context);
            pipEnabled.setKey("PIP_ENABLED");
            pipEnabled.setTitle(AppUtils.getStringSafe(R.string.picture_in_picture));
            pipEnabled.setSummary(AppUtils.getStringSafe(R.string.picture_in_picture_summary));
            // With no stored value, the switch defaults to whatever the system currently allows.
            pipEnabled.setDefaultValue(PermissionUtils.isPipOpAllowed());

            pipEnabled.setOnPreferenceChangeListener((preference, newValue) -> {
                // Enabling while the operation is not allowed opens the system PiP settings and
                // rejects the change, so the user must grant it and flip the switch again; an
                // exception is recorded and the change is accepted.
                if (newValue.equals(true)) {
                    try {
                        if (!PermissionUtils.isPipOpAllowed()) {
                            PermissionUtils.openPipSettings(getActivity());
                            return false;
                        }
                    } catch (Throwable throwable) {
                        CrashHandler.recordError(throwable);
                    }
                }
                return true;
            });
            audioVideoCategory.addPreference(pipEnabled);
        } else {
            AppPreferences.setPipEnabled(false);
        }

        // --- Preferencia de rotación automática (cliente) ---
        Preference automaticRotationClientPref = new SwitchPreferenceCompat(context);
        automaticRotationClientPref.setKey("AUTOMATIC_ROTATION_CLIENT2");
        automaticRotationClientPref.setTitle(AppUtils.getStringSafe(R.string.automatic_rotation));
        automaticRotationClientPref.setDefaultValue(false);

        // --- Mostrar barra nivel sonido ---
        Preference showSoundProgressBarPref = new SwitchPreferenceCompat(context);
        showSoundProgressBarPref.setKey("SHOW_SOUND_PROGRESS_BAR");
        showSoundProgressBarPref.setTitle(AppUtils.getStringSafe(R.string.sound) + "\u00A0\uD83D\uDD0A\u00A0-\u00A0" + AppUtils.getStringSafe(R.string.alert) + "\u00A0\uD83D\uDD14");
        showSoundProgressBarPref.setSummary(AppUtils.getStringSafe(R.string.show_sound_progress_bar_summary));
        showSoundProgressBarPref.setDefaultValue(true);

        // --- Active config alert baby (icono campana) ---
        SwitchPreferenceCompat alertAndListenPref = new SwitchPreferenceCompat(context);
        // Typed as SwitchPreferenceCompat so the alert listener can uncheck it; its visibility
        // follows the alert level chosen in the list below.
        alertAndListenPref.setKey("ALERT_AND_LISTEN");
        alertAndListenPref.setTitle(AppUtils.getStringSafe(R.string.alert) + "\u00A0\uD83D\uDD14\u00A0+\u00A0" + AppUtils.getStringSafe(R.string.sound) + "\u00A0\uD83D\uDD0A");
        alertAndListenPref.setSummary(AppUtils.getStringSafe(R.string.alert_and_listen_summary));

        // --- Configuración de alertBaby (icono campana o configuración) ---
        ListPreference alertBabyPref = new ListPreference(context);
        alertBabyPref.setKey("ALERT_BABY_CONFIGURATION");
        alertBabyPref.setTitle(AppUtils.getStringSafe(R.string.alert) + "\u00A0\uD83D\uDD14");
        alertBabyPref.setDialogTitle(AppUtils.getStringSafe(R.string.alert) + "\u00A0\uD83D\uDD14");
        alertBabyPref.setEntries(new CharSequence[]{AppUtils.getStringSafe(R.string.alert_none), AppUtils.getStringSafe(R.string.alert_vibration), AppUtils.getStringSafe(R.string.alert_low), AppUtils.getStringSafe(R.string.alert_medium), AppUtils.getStringSafe(R.string.alert_high)});
        // Values are strings: "-1" none, "0" vibration, "1" to "3" low to high; the default is
        // "3". Labels pair with values by index.
        alertBabyPref.setEntryValues(new CharSequence[]{"-1", "0", "1", "2", "3"});
        alertBabyPref.setDefaultValue("3");

        alertBabyPref.setOnPreferenceChangeListener((preference, newValue) -> {
            try {
                String value = (String) newValue;
                // Each accepted level rewrites the summary and shows the alert-and-sound switch,
                // because nothing else updates the summary when the value changes.
                switch (value) {
                    case "1":
                        alertBabyPref.setSummary(AppUtils.getStringSafe(R.string.alert_low));
                        alertAndListenPref.setVisible(true);
                        break;
                    case "0":
                        // Vibración
                        if (!hasVibrator()) {
                            // Mostrar mensaje, el dispositivo no vibra
                            SnackbarHelper.showShortSnackbar(getActivity(), AppUtils.getStringSafe(R.string.vibration_not_available));
                            // Vibration is refused on devices without a vibrator: a snackbar
                            // explains why, and returning false keeps the previous level.
                            return false;
                        }
                        alertBabyPref.setSummary(AppUtils.getStringSafe(R.string.alert_vibration));
                        alertAndListenPref.setVisible(true);
                        break;
                    case "2":
                        alertBabyPref.setSummary(AppUtils.getStringSafe(R.string.alert_medium));
                        alertAndListenPref.setVisible(true);
                        break;
                    case "3":
                        alertBabyPref.setSummary(AppUtils.getStringSafe(R.string.alert_high));
                        alertAndListenPref.setVisible(true);
                        break;
                    case "-1":
                        // Ninguno
                        alertBabyPref.setSummary(AppUtils.getStringSafe(R.string.alert_none));
                        // With no alert, the combined alert-and-sound switch is hidden and also
                        // unchecked, so its stored value cannot stay on while it is invisible.
                        alertAndListenPref.setVisible(false);
                        alertAndListenPref.setChecked(false);
                        break;
                    // An unknown value blanks the summary but leaves the companion switch as it
                    // was.
                    default:
                        // Desconocido: Resumen vacío
                        alertBabyPref.setSummary("");
                        break;
                }
                return true;
            } catch (Throwable throwable) {
                // Same recovery as in the theme list, except that the change is rejected
                // afterwards.
                try {
                    CrashHandler.recordError(throwable);
                    recreateActivity();
                    ToastHelper.showDefaultToast(getActivity());
                } catch (Throwable throwableApply) {
                    CrashHandler.recordError(throwableApply);
                }
            }
            return false;
        });

        // --- Alerta instantánea ---
        Preference instantAlertPref = new SwitchPreferenceCompat(context);
        instantAlertPref.setKey("INSTANT_ALERT");
        instantAlertPref.setTitle(AppUtils.getStringSafe(R.string.alert) + "\u00A0\uD83D\uDD14");
        instantAlertPref.setSummary(AppUtils.getStringSafe(R.string.instant_alert_summary));
        instantAlertPref.setDefaultValue(false);

        instantAlertPref.setOnPreferenceChangeListener((preference, newValue) -> {
            try {
                // Only enabling shows a five-second snackbar; the value is accepted either way,
                // including after an exception.
                if (newValue.equals(true)) {
                    // Mostrar mensaje SnackBar con 5 segundos
                    SnackbarHelper.showSnackbarWithDuration(getActivity(), AppUtils.getStringSafe(R.string.instant_alert_enabled), 5000);
                }
            } catch (Throwable throwable) {
                CrashHandler.recordError(throwable);
            }
            return true;
        });

        // --- Recordar sonido ---
        Preference playLastAudio = new SwitchPreferenceCompat(context);
        playLastAudio.setKey("SOUND_REMEMBER");
        playLastAudio.setTitle(AppUtils.getStringSafe(R.string.sound) + "\u00A0\uD83D\uDD0A\u00A0-\u00A0" + AppUtils.getStringSafe(R.string.speak) + "\u00A0\uD83C\uDFA4 - " + AppUtils.getStringSafe(R.string.alert) + "\u00A0\uD83D\uDD14");
        playLastAudio.setSummary(AppUtils.getStringSafe(R.string.sound_remember_summary));

        // --- Preferencia para "Pulsa y habla" en padres (cliente) ---
        Preference parentsPressHoldSpeakPref = new SwitchPreferenceCompat(context);
        parentsPressHoldSpeakPref.setKey("PARENTS_PRESS_HOLD_SPEAK");
        parentsPressHoldSpeakPref.setTitle(AppUtils.getStringSafe(R.string.speak) + "\u00A0\uD83C\uDFA4");
        parentsPressHoldSpeakPref.setSummary(AppUtils.getStringSafe(R.string.press_hold_speak_summary));

        // --- Descargar video ---
        Preference downloadVideoPref = new SwitchPreferenceCompat(context);
        downloadVideoPref.setKey("DOWNLOAD_VIDEO");
        downloadVideoPref.setTitle(AppUtils.getStringSafe(R.string.download_video) + "\u00A0\uD83C\uDFA5");
        downloadVideoPref.setSummary(AppUtils.getStringSafe(R.string.download_video_summary));
        downloadVideoPref.setDefaultValue(true);

        // --- Mostrar reloj ---
        Preference showClockPref = new SwitchPreferenceCompat(context);
        showClockPref.setKey("SHOW_CLOCK");
        showClockPref.setTitle(AppUtils.getStringSafe(R.string.show_clock));
        showClockPref.setSummary(AppUtils.getStringSafe(R.string.show_clock_summary));
        showClockPref.setDefaultValue(true);

        // --- Preferencia de inicio automático en el dispositivo del bebé ---
        SwitchPreferenceCompat babyInitAutomaticallyPref = new SwitchPreferenceCompat(context);
        // Typed as a switch so the parent-side listener can uncheck it; the two auto-start
        // switches are kept mutually exclusive by their listeners.
        babyInitAutomaticallyPref.setKey("BABY_INIT_AUTOMATICALLY");
        babyInitAutomaticallyPref.setTitle(AppUtils.getStringSafe(R.string.init_automatically));
        babyInitAutomaticallyPref.setSummary(AppUtils.getStringSafe(R.string.init_automatically_summary));

        SwitchPreferenceCompat parentsInitAutomaticallyPref = new SwitchPreferenceCompat(context);
        parentsInitAutomaticallyPref.setKey("PARENTS_INIT_AUTOMATICALLY");
        parentsInitAutomaticallyPref.setTitle(AppUtils.getStringSafe(R.string.init_automatically));
        parentsInitAutomaticallyPref.setSummary(AppUtils.getStringSafe(R.string.init_automatically_summary));

        // Any change here first unchecks the baby-side auto-start switch, before the gate, so that
        // switch is cleared even when this change is then rejected; newValue is not read, so the
        // gate applies to switching on and off alike.
        parentsInitAutomaticallyPref.setOnPreferenceChangeListener((preference, newValue) -> {
            try {
                // Desactiva el inicio automático del otro dispositivo
                babyInitAutomaticallyPref.setChecked(false);
                // Permitir activar la función solo si es Premium o en dispositivos con poca memoria RAM
                if (!AppUtils.isLowRamDevice2() && !AppUtils.hasActivePremium()) {
                    // A device that is neither low-RAM nor premium gets the premium dialog and the
                    // change is refused; any exception refuses it too.
                    PremiumDialogs.showPremiumDialog(getActivity());
                    return false;
                }
            } catch (Throwable throwable) {
                CrashHandler.recordError(throwable);
                return false;
            }
            return true;
        });

        PreferenceCategory localParentsHeaderPrefCategory = new PreferenceCategory(context);
        localParentsHeaderPrefCategory.setLayoutResource(R.layout.preference_category);
        localParentsHeaderPrefCategory.setTitle(AppUtils.getStringSafe(R.string.baby_settings));
        // Categories appear in the order they are added to the screen: general, parents, baby,
        // then the optional communications and privacy ones.
        preferenceScreen.addPreference(localParentsHeaderPrefCategory);

        // --- PiP en el servidor ---
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getActivity().getPackageManager().hasSystemFeature("android.software.picture_in_picture")) {
            if (AppPreferences.isPipServerEnabled() && !PermissionUtils.isPipOpAllowed()) {
                AppPreferences.setPipServerEnabled(false);
            }
            Preference pipServerEnabled = new SwitchPreferenceCompat(context);
            pipServerEnabled.setKey("PIP_SERVER_ENABLED2");
            pipServerEnabled.setTitle(AppUtils.getStringSafe(R.string.picture_in_picture));
            pipServerEnabled.setSummary(AppUtils.getStringSafe(R.string.picture_in_picture_summary));
            pipServerEnabled.setDefaultValue(false);

            pipServerEnabled.setOnPreferenceChangeListener((preference, newValue) -> {
                if (newValue.equals(true)) {
                    try {
                        if (!PermissionUtils.isPipOpAllowed()) {
                            PermissionUtils.openPipSettings(getActivity());
                            return false;
                        }
                    } catch (Throwable throwable) {
                        CrashHandler.recordError(throwable);
                    }
                }
                return true;
            });

            localParentsHeaderPrefCategory.addPreference(pipServerEnabled);
        } else {
            AppPreferences.setPipServerEnabled(false);
        }

        // Preferencia para activar la rotación automática en el servidor .
        Preference automaticRotationServerPref = new SwitchPreferenceCompat(context);
        automaticRotationServerPref.setKey("AUTOMATIC_ROTATION_SERVER2");
        automaticRotationServerPref.setTitle(AppUtils.getStringSafe(R.string.automatic_rotation));
        automaticRotationServerPref.setDefaultValue(false);

        ListPreference minutesInactivityPref = new ListPreference(context);
        minutesInactivityPref.setKey("MINUTES_INACTIVITY_BABY");
        minutesInactivityPref.setTitle(AppUtils.getStringSafe(R.string.minutes_inactivity));
        minutesInactivityPref.setDialogTitle(AppUtils.getStringSafe(R.string.minutes_inactivity));

        // Each non-zero label comes from formatMinutes with the same number as its value, and
        // labels pair with values by index, so both arrays must keep the same length and order;
        // the default is "60".
        CharSequence[] minuteEntries = new CharSequence[]{AppUtils.getStringSafe(R.string.inactivity_never),
                formatMinutes(10), formatMinutes(20), formatMinutes(30), formatMinutes(60),  // 1 hour
                formatMinutes(120),  // 2 hours
                formatMinutes(180)  // 3 hours
        };
        CharSequence[] minuteValues = new CharSequence[]{"0", "10", "20", "30", "60", "120", "180"};

        minutesInactivityPref.setEntries(minuteEntries);
        minutesInactivityPref.setEntryValues(minuteValues);
        minutesInactivityPref.setDefaultValue("60");

        minutesInactivityPref.setOnPreferenceChangeListener((preference, newValue) -> {
            try {
                String value = (String) newValue;
                // "0" means never; any other value is parsed as whole minutes and formatted into
                // the summary, e.g. "120" yields the inactivity text filled with the formatted
                // count 120.
                if (value.equals("0")) {
                    minutesInactivityPref.setSummary(AppUtils.getStringSafe(R.string.inactivity_never));
                } else {
                    int auxMinute = Integer.parseInt(value);
                    minutesInactivityPref.setSummary(AppUtils.formatString(R.string.inactivity_minutes, AppUtils.formatCount(auxMinute)));
                }
            } catch (Throwable throwable) {
                try {
                    CrashHandler.recordError(throwable);
                    recreateActivity();
                    ToastHelper.showDefaultToast(getActivity());
                } catch (Throwable throwableApply) {
                    CrashHandler.recordError(throwableApply);
                }
                // A failure to parse or format rejects the value after the usual error recovery.
                return false;
            }
            return true;
        });

        // --- Salvapantallas ---
        boolean allowScreenSaver = AppUtils.hasActivePremium() || RemoteConfigHelper.isScreenSaverEnabledDefault();
        String keyScreenSaver = !allowScreenSaver ? "SCREEN_SAVER_DISABLED_DEFAULT" : "SCREEN_SAVER_ENABLED_DEFAULT";
        Preference screenSaverPref = new SwitchPreferenceCompat(context);
        screenSaverPref.setKey(keyScreenSaver);
        screenSaverPref.setTitle(AppUtils.getStringSafe(R.string.screen_saver));
        screenSaverPref.setSummary(AppUtils.getStringSafe(R.string.screen_saver_summary));
        screenSaverPref.setDefaultValue(allowScreenSaver);

        // --- Conexión segura con password (Wi-Fi) ---
        if (AppPreferences.isConnectWithPassword() && AppPreferences.getPassword().isEmpty()) {
            // A stored password flag without a password is cleared before the switch reads its
            // value, so the switch does not start on with no password set.
            AppPreferences.setConnectWithPassword(false);
        }

        SwitchPreferenceCompat connectWithPasswordPref = new SwitchPreferenceCompat(context);
        connectWithPasswordPref.setKey("CONNECT_WITH_PASSWORD");
        connectWithPasswordPref.setTitle(AppUtils.getStringSafe(R.string.connect_with_password));
        connectWithPasswordPref.setSummary(AppUtils.getStringSafe(R.string.connect_with_password_summary));

        connectWithPasswordPref.setOnPreferenceChangeListener((preference, newValue) -> {
            try {
                // Enabling opens the password dialog, which is handed this switch, and accepts the
                // value at once; disabling wipes the stored password. Exceptions reject the
                // change.
                if (newValue.equals(true)) {
                    WifiDirectHelper2.showPasswordDialog(getActivity(), connectWithPasswordPref);
                } else {
                    AppPreferences.setPassword("");
                }
                return true;
            } catch (Throwable throwable) {
                CrashHandler.recordError(throwable);
            }
            return false;
        });

        // --- Autofocus de cámara ---
        Preference autofocusPref = new SwitchPreferenceCompat(context);
        autofocusPref.setKey("AUTOFOCUS_CAMERA");
        autofocusPref.setTitle(AppUtils.getStringSafe(R.string.autofocus_camera));
        autofocusPref.setDefaultValue(true);

        // --- Usar cámaras gran angular (si aplica) ---
        Preference grantAngularCameraPref = new SwitchPreferenceCompat(context);
        // This switch is added to the screen only when AppPreferences reports a wide-angle camera.
        grantAngularCameraPref.setKey("USE_WIDE_ANGLE_CAMERAS");
        grantAngularCameraPref.setTitle(AppUtils.getStringSafe(R.string.use_wide_angle_cameras));
        grantAngularCameraPref.setDefaultValue(true);

        // --- Red WIFI Direct en banda de 5 GHz o 6 GHz (si es compatible) ---
        boolean is6GHzSupported = WifiHelper.is6GHzSupported();
        // Habilitar / deshabilitar conexión Wi-Fi Direct en la banda de 5 GHz.
        SwitchPreferenceCompat wiFiDirect5GHzSupport = new SwitchPreferenceCompat(context);
        wiFiDirect5GHzSupport.setKey("WIFI_DIRECT_5GHZ");
        // The title suffix and summary mention 6 GHz only when the device reports 6 GHz support;
        // the stored key is the same either way.
        String title = is6GHzSupported ? " 5/6 GHz" : " 5 GHz";
        wiFiDirect5GHzSupport.setTitle(AppUtils.getStringSafe(R.string.wifi_direct) + title);
        wiFiDirect5GHzSupport.setSummary(AppUtils.getStringSafe(is6GHzSupported ? R.string.wifi_direct_5_6ghz_summary : R.string.wifi_direct_5ghz_summary));
        wiFiDirect5GHzSupport.setDefaultValue(false);
        // SSID personalizado para Wi-Fi Direct
        Preference wiFiDirectSsidCustom = new Preference(context);
        // The SSID row is created above this listener so the lambda can capture it; it is
        // configured further down. This alias is what the band listener hands to the dialog.
        SwitchPreferenceCompat finalWiFiDirect5GHzSupport = wiFiDirect5GHzSupport;
        wiFiDirect5GHzSupport.setOnPreferenceChangeListener((preference, newValue) -> {
            SnackbarHelper.showSnackbarWithDuration(getActivity(), AppUtils.getStringSafe(is6GHzSupported ? R.string.wifi_direct_5_6ghz_changed : R.string.wifi_direct_5ghz_changed), 5000);
            // Every toggle shows a five-second notice. On API 29+, switching the band off while no
            // custom network name is stored also opens the hotspot name dialog with both rows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Boolean.FALSE.equals(newValue) && AppPreferences.getWifiDirectNetworkName().isEmpty()) {
                HotspotDialogs.showHotspotNameDialog(getActivity(), wiFiDirectSsidCustom, finalWiFiDirect5GHzSupport);
            }
            return true;
        });

        wiFiDirectSsidCustom.setKey("WIFI_DIRECT_SSID_CUSTOM");
        wiFiDirectSsidCustom.setTitle(AppUtils.getStringSafe(R.string.wifi_direct_custom) + " SSID");
        // Once a custom name is stored, the summary shows name and password on two lines;
        // otherwise it stays empty.
        wiFiDirectSsidCustom.setSummary(AppPreferences.getWifiDirectNetworkName().isEmpty() ? "" : AppUtils.getStringSafe(R.string.network_name) + " " + AppPreferences.getWifiDirectNetworkName() + "\n" + AppUtils.getStringSafe(R.string.network_password) + " " + AppPreferences.getWifiDirectNetworkPass());
        wiFiDirectSsidCustom.setOnPreferenceClickListener(preference -> {
            HotspotDialogs.showHotspotNameDialog(getActivity(), wiFiDirectSsidCustom, wiFiDirect5GHzSupport);
            return true;
        });

        // Upcast alias: the listener is attached through it, while the typed reference stays
        // available for the parent-side listener.
        Preference babyInitAutomaticallyPreference = babyInitAutomaticallyPref;

        // Mirror of the parent-side listener: it unchecks the parent switch first, then applies
        // the same premium or low-RAM gate.
        babyInitAutomaticallyPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            try {
                // Desactiva el inicio automático del otro dispositivo
                parentsInitAutomaticallyPref.setChecked(false);
                // Permitir activar la función solo si es Premium o en dispositivos con poca memoria RAM
                if (!AppUtils.isLowRamDevice2() && !AppUtils.hasActivePremium()) {
                    PremiumDialogs.showPremiumDialog(getActivity());
                    return false;
                }
            } catch (Throwable throwable) {
                CrashHandler.recordError(throwable);
                return false;
            }
            return true;
        });

        // Both stay null unless remote config enables port changes; the later add checks that flag
        // again as well as the null.
        PreferenceCategory localPortCommunication = null;
        Preference portCommunicationPref = null;

        // --- Puerto de comunicaciones ---
        if (RemoteConfigHelper.isEnableChangePort()) {
            localPortCommunication = new PreferenceCategory(context);
            localPortCommunication.setLayoutResource(R.layout.preference_category);
            localPortCommunication.setTitle(AppUtils.getStringSafe(R.string.communications));
            preferenceScreen.addPreference(localPortCommunication);

            portCommunicationPref = new Preference(context);
            // Key and default depend on whether the remote default is the secure mode, so each
            // mode keeps its own stored port; the summary shows AppPreferences' current port
            // instead of this row's value.
            if (RemoteConfigHelper.isUseHttpsByDefault()) {
                portCommunicationPref.setKey("PORT_COMMUNICATIONS_ALLOWS_HTTPS");
                portCommunicationPref.setDefaultValue(8443);
            } else {
                portCommunicationPref.setKey("PORT_COMMUNICATIONS");
                portCommunicationPref.setDefaultValue(8080);
            }
            portCommunicationPref.setTitle(AppUtils.getStringSafe(R.string.port));
            portCommunicationPref.setSummary(AppPreferences.getPort() + "");

            Preference finalPortCommunicationPref = portCommunicationPref;
            portCommunicationPref.setOnPreferenceClickListener(preference -> {
                // A click first shows a warning dialog whose positive action opens the port dialog
                // with this row; on failure it records the error, recreates the activity, shows a
                // toast and reports the click as unhandled.
                try {
                    // Mostrar mensaje
                    MessageDialogHelper.showMessageDialog(getActivity(), AppUtils.getStringSafe(R.string.port), AppUtils.getStringSafe(R.string.port_warning), (dialog, which) -> PortDialogs.showPortDialog(getActivity(), finalPortCommunicationPref));
                    return true;
                } catch (Throwable throwable) {
                    try {
                        CrashHandler.recordError(throwable);
                        recreateActivity();
                        ToastHelper.showDefaultToast(getActivity());
                    } catch (Throwable throwableApply) {
                        CrashHandler.recordError(throwableApply);
                    }
                }
                return false;
            });
        }

        // Rows are attached to their categories only here, once all listeners exist; the order of
        // these calls sets the order on screen.
        audioVideoCategory.addPreference(automaticRotationClientPref);
        audioVideoCategory.addPreference(showSoundProgressBarPref);
        audioVideoCategory.addPreference(alertBabyPref);
        audioVideoCategory.addPreference(instantAlertPref);
        audioVideoCategory.addPreference(alertAndListenPref);
        audioVideoCategory.addPreference(playLastAudio);
        audioVideoCategory.addPreference(parentsPressHoldSpeakPref);
        audioVideoCategory.addPreference(downloadVideoPref);
        audioVideoCategory.addPreference(showClockPref);
        audioVideoCategory.addPreference(parentsInitAutomaticallyPref);

        localParentsHeaderPrefCategory.addPreference(automaticRotationServerPref);
        localParentsHeaderPrefCategory.addPreference(minutesInactivityPref);
        localParentsHeaderPrefCategory.addPreference(screenSaverPref);
        localParentsHeaderPrefCategory.addPreference(autofocusPref);

        if (AppPreferences.isWideAngleCameraAvailable()) {
            localParentsHeaderPrefCategory.addPreference(grantAngularCameraPref);
        }
        localParentsHeaderPrefCategory.addPreference(connectWithPasswordPref);
        // The band switch appears when either 5 or 6 GHz is supported, and the custom SSID row
        // only on API 29+, matching the API check in the band listener.
        if (WifiHelper.is5GHzSupported() || WifiHelper.is6GHzSupported()) {
            localParentsHeaderPrefCategory.addPreference(wiFiDirect5GHzSupport);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            localParentsHeaderPrefCategory.addPreference(wiFiDirectSsidCustom);
        }

        localParentsHeaderPrefCategory.addPreference(babyInitAutomaticallyPreference);

        if (localPortCommunication != null && RemoteConfigHelper.isEnableChangePort()) {
            localPortCommunication.addPreference(portCommunicationPref);
        }

        // Mirror of the first consent check: when consent is not required, the privacy category
        // goes last.
        if (!ConsentManager.requiresConsent(context)) {
            addPrivacyCategory(context, preferenceScreen);
        }

        // Attaching the screen binds each row to its stored value; styling runs afterwards so it
        // reaches every row, including the optional ones.
        setPreferenceScreen(preferenceScreen);
        applyPreferenceStyle(preferenceScreen);

        // Set the correct summary from Theme Mode Preference
        ListPreference theme = findPreference("THEME_MODE");
        // The theme summary is set here from the stored value because the listener runs only on
        // changes; an unknown value leaves the summary unset.
        if (theme != null) {
            String value = theme.getValue();
            if (value != null) {
                switch (value) {
                    case "1":
                        // Light
                        themePreference.setSummary(AppUtils.getStringSafe(R.string.theme_light));
                        break;
                    case "2":
                        // Dark
                        themePreference.setSummary(AppUtils.getStringSafe(R.string.theme_dark));
                        break;
                    case "0":
                        // System
                        themePreference.setSummary(AppUtils.getStringSafe(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? R.string.theme_system_default : R.string.theme_auto));
                        break;
                }
            }
        }

        // Set the correct summary from Minutes to Inactivity Preference
        ListPreference inactivity = findPreference("MINUTES_INACTIVITY_BABY");
        if (inactivity != null) {
            // Same summary rule as the inactivity listener, applied once to the stored or default
            // value.
            String value = inactivity.getValue();
            if (value != null) {
                if (value.equals("0")) {
                    minutesInactivityPref.setSummary(AppUtils.getStringSafe(R.string.inactivity_never));
                } else {
                    int auxMinute = Integer.parseInt(value);
                    minutesInactivityPref.setSummary(AppUtils.formatString(R.string.inactivity_minutes, AppUtils.formatCount(auxMinute)));
                }
            }
        }

        // Set the correct summary from Alert Baby Configuration Preference
        ListPreference alertBabyPrefMode = findPreference("ALERT_BABY_CONFIGURATION");
        // Restores the alert summary and the companion switch visibility from the stored level;
        // unlike the listener, vibration is not checked again here and unknown values are ignored.
        if (alertBabyPrefMode != null) {
            String value = alertBabyPrefMode.getValue();
            if (value != null) {
                switch (value) {
                    case "1":
                        alertBabyPref.setSummary(AppUtils.getStringSafe(R.string.alert_low));
                        alertAndListenPref.setVisible(true);
                        break;
                    case "0":
                        // Vibración
                        alertBabyPref.setSummary(AppUtils.getStringSafe(R.string.alert_vibration));
                        alertAndListenPref.setVisible(true);
                        break;
                    case "2":
                        alertBabyPref.setSummary(AppUtils.getStringSafe(R.string.alert_medium));
                        alertAndListenPref.setVisible(true);
                        break;
                    case "3":
                        alertBabyPref.setSummary(AppUtils.getStringSafe(R.string.alert_high));
                        alertAndListenPref.setVisible(true);
                        break;
                    case "-1":
                        // Ninguno
                        alertBabyPref.setSummary(AppUtils.getStringSafe(R.string.alert_none));
                        alertAndListenPref.setVisible(false);
                        alertAndListenPref.setChecked(false);
                        break;
                }
            }
        }
    }

    // Muestra las listas en un diálogo de Material de selección única
    @Override
    public void onDisplayPreferenceDialog(@NonNull Preference preference) {
        // Only list preferences get the custom dialog; other types use the library's default
        // handling.
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;

            // findIndexOfValue returns -1 when the stored value is not among the entries, and -1
            // leaves no item checked.
            int selectedIndex = listPreference.findIndexOfValue(listPreference.getValue());

            // The dialog title falls back to the row title when no dialog title is set.
            new MaterialAlertDialogBuilder(requireContext()).setTitle(listPreference.getDialogTitle() != null ? listPreference.getDialogTitle() : listPreference.getTitle()).setSingleChoiceItems(listPreference.getEntries(), selectedIndex, (dialog, which) -> {
                String newValue = listPreference.getEntryValues()[which].toString();
                // The library dialog is bypassed, so the change listener is called by hand; a
                // false result, such as vibration on a device without one, leaves the stored value
                // unchanged, and the dialog closes in either case.
                if (listPreference.callChangeListener(newValue)) {
                    listPreference.setValue(newValue);
                }
                dialog.dismiss();
            }).setNegativeButton(listPreference.getNegativeButtonText(), null).show();
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Añade la categoría de privacidad de anuncios al PreferenceScreen si aplica.
     */
    public final void addPrivacyCategory(Context context, PreferenceScreen preferenceScreen) {
        // Omitir si es Premium, dispositivo con poca memoria RAM, hay una alarma programada o modo de prueba,
        // o si no hay IDs de anuncio configurados
        if (AppUtils.hasActivePremium() || AppUtils.isLowRamDevice2() || AppState.alarmScheduled || AppUtils.isTestMode() || (TextUtils.isEmpty(AppPreferences.getPrimaryAdUnitId()) && TextUtils.isEmpty(AppPreferences.getSecondaryAdUnitId()))) {
            // Premium, low-RAM, scheduled-alarm and test-mode states, as well as setups with
            // neither ad unit id, never get the privacy category.
            return;
        }
        // ---------------------- CMP Consent manager ---------------------- //
        boolean requiresConsent = ConsentManager.isGdprApplies(context);

        // The scenario applies only when the master remote flag is on and so is the flag for the
        // user's region type: the GDPR flag when GDPR applies, the US flag otherwise. Example:
        // master on, GDPR not applying, US flag on gives true.
        boolean isApplicableScenario = RemoteConfigHelper.isEnableAdsPrivacySettings() && ((requiresConsent && RemoteConfigHelper.isEnableAdsPrivacySettingsGdpr()) || (!requiresConsent && RemoteConfigHelper.isEnableAdsPrivacySettingsUs()));

        boolean hasConsent = ConsentManager.hasConsent(context);
        // Without consent, the options are offered whatever the region flags say; in every case
        // ConsentManager must also report that privacy options are required.
        boolean showPrivacyOptions = (isApplicableScenario || !hasConsent);
        // ---------------------- end CMP Consent manager ---------------------- //

        if (showPrivacyOptions && ConsentManager.isPrivacyOptionsRequired(getActivity())) {
            // Pedir consentimiento de anuncios (Privacy)
            PreferenceCategory prefPrivacy = new PreferenceCategory(context);
            prefPrivacy.setLayoutResource(R.layout.preference_category);
            prefPrivacy.setTitle(AppUtils.getStringSafe(R.string.privacy));
            preferenceScreen.addPreference(prefPrivacy);

            Preference privacyPref = new Preference(context);
            privacyPref.setKey("ads_privacy");
            privacyPref.setTitle(AppUtils.getStringSafe(R.string.ads_privacy));
            privacyPref.setSummary(AppUtils.getStringSafe(R.string.ads_privacy_summary));
            // The row's click goes to onAdsPrivacyClick, which opens the consent form.
            privacyPref.setOnPreferenceClickListener(this::onAdsPrivacyClick);
            prefPrivacy.addPreference(privacyPref);
        }
    }

    /**
     * Abre el formulario de opciones de privacidad cuando se selecciona la preferencia.
     */
    public final boolean onAdsPrivacyClick(Preference preference) {
        // Returns true in every case so the click counts as handled, even when no activity is
        // attached.
        Activity activity = getActivity();
        if (activity != null) {
            ConsentManager.showPrivacyOptions(activity, formError -> {
                // A null form error means the form completed; the consent result is then processed
                // only when the host is a CustomActivity.
                if (formError == null) {
                    if (activity instanceof CustomActivity) {
                        ConsentManager.handleConsentResult((CustomActivity) activity, true);
                    }
                } else {
                    // Errors mentioning a destroyed activity are not recorded, but a toast is
                    // still shown for every error.
                    if (!formError.getMessage().contains("Activity is destroyed")) {
                        CrashHandler.recordError(new Exception("Privacy Options Form Error: " + formError.getMessage()));
                    }
                    ToastHelper.showDefaultToast(activity);
                }


            });
        }
        return true;
    }

    /**
     * Quita el espacio reservado para iconos y permite títulos de varias líneas.
     */
    public final void applyPreferenceStyle(PreferenceGroup group) {
        // Walks the tree depth-first, clearing icon space and allowing wrapped titles on every row
        // and nested group; rows added after this call are not styled.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            pref.setIconSpaceReserved(false);
            pref.setSingleLineTitle(false);
            if (pref instanceof PreferenceGroup) {
                applyPreferenceStyle((PreferenceGroup) pref);
            }
        }
    }

    /**
     * Devuelve texto pluralizado para minutos.
     */
    public final String formatMinutes(int count) {
        // The count selects the plural form and its formatted text fills the placeholder, e.g. 20
        // gives the minutes plural filled with the formatted 20.
        return AppUtils.getPlural(R.plurals.minutes, count, AppUtils.formatCount(count));
    }

    // ========================= Utils =========================

    /**
     * Comprueba si el dispositivo dispone de vibración.
     */
    public final boolean hasVibrator() {
        // A missing vibrator service counts the same as a device that cannot vibrate.
        Vibrator vibrator = SystemServices.getVibrator();
        return vibrator != null && vibrator.hasVibrator();
    }

    /**
     * Recrea la activity de forma segura.
     */
    public final void recreateActivity() {
        Activity activity = getActivity();
        // Skips a detached, finishing or destroyed activity, so listeners and error handlers can
        // call this at any time.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.recreate();
        }
    }

}
