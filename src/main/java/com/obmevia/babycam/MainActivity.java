/*
 * Home screen of the app. It wires seven buttons to navigation, runs purchase, update and premium
 * checks during creation, and reaches ServerActivity through chooseStartMode. That start path
 * takes one of three routes: it probes a socket.io status URL on a background task, or it waits
 * briefly for a loading AdMob interstitial, or it goes straight on. Each route ends in
 * openServerActivity, sometimes after an interstitial. State is shared with other screens through
 * static AppState flags such as exitRequested, autoStartPending, startupDone and standbyMode, and
 * through update versions kept in AppPreferences. exitApp clears caches, and onDestroy then ends
 * the process when exit was requested.
 */
package com.obmevia.babycam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.android.billingclient.api.BillingClient;
import com.obmevia.babycam.ads.BannerAdsActivity;
import com.obmevia.babycam.client.ClientChooseActivity;
import com.obmevia.babycam.help.HowToUseActivity;
import com.obmevia.babycam.premium.PremiumActivity;
import com.obmevia.babycam.server.ServerActivity;
import com.obmevia.babycam.settings.SettingsActivity;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.obmevia.babycam.wifiDirect.WiFiDirectActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AppRatingHelper;
import unnamed.MessageDialogHelper;
import unnamed.AppPreferences;
import unnamed.MediaSaver;
import unnamed.AppUtils;
import unnamed.WifiHelper;
import unnamed.LullabyPlayer;
import unnamed.InterstitialAds;
import unnamed.PlayServicesDialog;
import unnamed.CrashHandler;
import unnamed.DeviceSocket;
import unnamed.ConnectivityDialog;
import unnamed.RemoteConfigHelper;
import unnamed.ThreadPoolHelper;
import unnamed.WifiDirectPrompt;
import unnamed.AppConstants;
import unnamed.ActivityTracker;
import unnamed.BillingPurchaseGuard;

public class MainActivity extends BannerAdsActivity
{
	public BillingClient billingClient;
	/**
	 * Looked up in onCreate and not used again in the methods here.
	 */
	public TextView infoText;
	/**
	 * Shown or hidden on every onStart according to the current premium state.
	 */
	public TextView premiumLabel;

	/**
	 * When isVpnActive is false and a network exists, the server is probed with ServerCheckTask.
	 * When it is false and there is no network, the connectivity dialog appears. Otherwise the
	 * code waits for a loading AdMob ad with StartupWaitTask, shows an interstitial if one is
	 * allowed, or opens the server screen directly.
	 */
	private void chooseStartMode()
	{
		// Zeroing lastAdCheck before destroying the ad stops this reset from repeating on the next
		// start, unless the value is set nonzero again.
		if (InterstitialAds.lastAdCheck != 0)
		{
			InterstitialAds.lastAdCheck = 0;
			InterstitialAds.setLoading(false);
			InterstitialAds.destroyAdmob();
		}
		dismissSnackbar();
		if (RemoteConfigHelper.getEnabledApplovin())
		{
			InterstitialAds.setApplovinLoading(false);
			InterstitialAds.loadApplovin();
		}
        if (!WifiHelper.isVpnActive())
		{
			if (WifiHelper.isNetworkConnected())
			{
				// If the executor rejects the task, the Throwable is swallowed and the Wi-Fi
				// Direct prompt is offered instead of the server probe.
				try
				{
					new ServerCheckTask().executeOnExecutor(ThreadPoolHelper.getExecutor());
				}
				catch (Throwable ignored)
				{
					WifiDirectPrompt.showWifiDirectPrompt(MainActivity.this);
				}
			}
			else
			{
				ConnectivityDialog.showConnectivityDialog(this);
			}
		}
		else
		{
			if (InterstitialAds.isAdmobLoading())
			{
				// If the wait task cannot be started, the server screen opens without waiting for
				// the ad.
				try
				{
					new StartupWaitTask().executeOnExecutor(ThreadPoolHelper.getExecutor());
				}
				catch (Throwable ignored)
				{
					openServerActivity();
				}
			}
			else
			{
				if (InterstitialAds.canShowOn(this))
				{
					// openServerActivity is the callback handed to showAd, so the server screen is
					// launched through the ad flow and not directly.
					InterstitialAds.showAd(this, this::openServerActivity);
				}
				else
				{
					openServerActivity();
				}
			}
		}
	}

	public void hidePremiumLabel()
	{
		premiumLabel.setVisibility(View.GONE);
	}

	public final void onHowToUseClicked(View view)
	{
		startActivityChecked(HowToUseActivity.class);
	}

	public final void onServerClicked(View view)
	{
		startUpdateCheck();
	}

	public final void onSettingsClicked(View view)
	{
		startActivityChecked(SettingsActivity.class);
	}

	public final void onPremiumClicked(View view)
	{
		// While isRappEnabled is true, a click on the premium button does nothing.
		if (AppPreferences.isRappEnabled())
		{
			return;
		}
		startActivityChecked(PremiumActivity.class);
	}

	public final void showUpdateBanner()
	{
		((View)findViewById(R.id.update_banner)).setVisibility(View.VISIBLE);
	}

	public final void onClientClicked(View view)
	{
		startActivityChecked(ClientChooseActivity.class);
	}

	public final void onStartClicked(View view)
	{
		chooseStartMode();
	}

	public final void onWiFiDirectClicked(View view)
	{
		startActivityChecked(WiFiDirectActivity.class);
	}

	public final void onSetupComplete()
	{
	}

	/**
	 * Scheduled 2 s after onCreate when app validation is on. It closes the progress dialog opened
	 * there and then shows the Play services dialog.
	 */
	public final void retryConnection()
	{
		hideProgressDialog();
		PlayServicesDialog.showPlayServicesDialog(this);
	}

	/**
	 * Stops the servers, clears six kinds of cached files and finishes. If an update was
	 * downloaded, checkInstallState runs and exitRequested stays unset, so the process survives.
	 * Otherwise exitRequested makes onDestroy, and any later SplashScreenActivity.onCreate, kill
	 * the process. Errors are recorded rather than rethrown.
	 */
	public void exitApp()
	{
		try
		{
			AppState.resetServers();
			AppState.stopAuxServers();
			MediaSaver.clearPhotoCache(getApplicationContext());
			MediaSaver.clearVideoCache(getApplicationContext());
			MediaSaver.clearAudioCache(getApplicationContext());
			MediaSaver.clearTempFiles(getApplicationContext());
			MediaSaver.clearShareFiles(getApplicationContext());
			MediaSaver.clearLogFiles(getApplicationContext());

			// finish only schedules destruction, so onDestroy runs later on the main thread and
			// still sees exitRequested set below.
			finish();
			if (CustomActivity.updateDownloaded)
			{
				checkInstallState();
			}
			else
			{
				AppState.exitRequested = true;
			}
		}
		catch (Throwable error)
		{
			CrashHandler.recordError(error);
		}
	}
	
	/**
	 * onStart calls this each time premium is active, so every step must be safe to repeat.
	 */
	public void onPremiumPurchased()
	{
		CrashHandler.setCustomValue("aaa_BabyCamPremium", "true");
		destroyAds();
		showPremiumLabel();
	}
	
	public final void showPremiumLabel()
	{
		premiumLabel.setVisibility(View.VISIBLE);
	}

	/**
	 * The dialog is hidden through runOnUiThread because callers include ad callbacks. Connections
	 * are reset before launch. The cellular flag is computed on a pool thread, not on the caller's
	 * thread.
	 */
	public final void openServerActivity()
	{
		runOnUiThread(this::hideProgressDialog);
		AppState.resetConnections();
		ThreadPoolHelper.submitTask(() -> CrashHandler.setCustomValue("is4GConnected", WifiHelper.isCellularConnected() + ""));
		startActivityChecked(ServerActivity.class);
	}

	/**
	 * Unlike openServerActivity, this does not reset connections. It is used to return to a live
	 * ServerActivity or after the restart delay.
	 */
	public final void showServerScreen()
	{
		runOnUiThread(this::hideProgressDialog);
		startActivityChecked(ServerActivity.class);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request 1001 is handled. Result 102 or 103 shows the thanks toast, 108 shows a
		// message, and any other result adds nothing. The super call always runs.
		if (requestCode == 1001)
		{
			if (resultCode == 102 || resultCode == 103)
			{
				showToast((AppUtils.getStringSafe(R.string.purchase_thanks)) + " \ud83d\ude0a");
			}
			else if (resultCode == 108)
			{
				showMessage("\ud83d\ude14");
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On devices that are neither low-RAM nor premium, both auto-start preferences are forced off
	 * first. If autoStartPending, set by SplashScreenActivity.onCreate, is still true and baby
	 * auto-start is on, the flag is cleared and chooseStartMode runs. Parents auto-start then
	 * fails its flag check, so when both are on, baby mode wins.
	 */
	public final void syncPremiumState()
	{
		if (!AppUtils.isLowRamDevice2() && !AppUtils.hasActivePremium())
		{
			if (AppPreferences.isParentsInitAutomatically())
			{
				AppPreferences.setParentsInitAutomatically(false);
			}
			if (AppPreferences.isBabyInitAutomatically())
			{
				AppPreferences.setBabyInitAutomatically(false);
			}
		}
		if (AppState.autoStartPending && AppPreferences.isBabyInitAutomatically())
		{
			AppState.autoStartPending = false;
			if (AppUtils.isLowRamDevice2() || AppUtils.hasActivePremium())
			{
				chooseStartMode();
			}
		}
		if (AppState.autoStartPending && AppPreferences.isParentsInitAutomatically())
		{
			startActivityChecked(ClientChooseActivity.class);
		}
	}

	@Override
	@SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);
			
			// Back press ends the whole app through exitApp instead of only closing this screen.
			getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
			{
				@Override
				public void handleOnBackPressed()
				{
					exitApp();
				}
			});
			
			bannerLayout = findViewById(R.id.banner_container);
			premiumLabel = findViewById(R.id.premium_label);
			infoText = findViewById(R.id.info_text);
			Button clientButton = findViewById(R.id.client_button);
			clientButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
			clientButton.setOnClickListener(MainActivity.this::onClientClicked);
			Button startButton = findViewById(R.id.start_button);
			startButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
			startButton.setOnClickListener(MainActivity.this::onStartClicked);
			Button howToUseButton = findViewById(R.id.how_to_use_button);
			howToUseButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
			howToUseButton.setOnClickListener(MainActivity.this::onHowToUseClicked);
			Button settingsButton = findViewById(R.id.settings_button);
			settingsButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
			settingsButton.setOnClickListener(MainActivity.this::onSettingsClicked);
			Button wifiDirectButton = findViewById(R.id.wifi_direct_button);
			wifiDirectButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
			wifiDirectButton.setOnClickListener(MainActivity.this::onWiFiDirectClicked);
			Button premiumButton = findViewById(R.id.premium_button);
			premiumButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
			premiumButton.setOnClickListener(MainActivity.this::onPremiumClicked);
			Button serverButton = findViewById(R.id.server_button);
			serverButton.setOnTouchListener(AppUtils.createPressFeedbackListener());
			serverButton.setOnClickListener(MainActivity.this::onServerClicked);
			BillingPurchaseGuard.checkPurchaseOrderId(AppPreferences.getRemoveAdsPayOrderId());
			BillingPurchaseGuard.checkBillingState(this);
			BillingPurchaseGuard.killIfModified(this);
			BillingPurchaseGuard.killIfRepackaged(this);
			// True only when checkAppUpdate showed the mandatory-update toast today. Low-RAM
			// devices skip the update check that would start 1.5 s later.
			boolean updateFound = checkAppUpdate();

			if (updateFound && !AppUtils.isLowRamDevice2())
			{
				runOnMainThreadDelayed(1500, this::startUpdateCheck);
			}
			logPremiumStatus();
			syncPremiumState();
			onSetupComplete();
			ActivityTracker.register(this);

			// When validation is on and Play services plus a network are available, a progress
			// dialog is opened if none exists, and retryConnection closes it 2 s later. The rating
			// prompt appears only when validation is off.
			if (RemoteConfigHelper.isValidateApp())
			{
				if (AppUtils.isPlayServicesOk(this) && WifiHelper.isNetworkConnected())
				{
					if (dialog == null)
					{
						showProgressDialog(null, "", false);
					}
					AppUtils.installSecurityProvider();
					runOnMainThreadDelayed(2000, MainActivity.this::retryConnection);
				}
			}
			else
			{
				AppRatingHelper.promptRating(this);
			}
			// These flags are filled on a pool thread, so right after onCreate returns they may
			// still hold earlier values.
			ThreadPoolHelper.submitTask(() -> {
				AppState.wifiConnected = WifiHelper.isVpnActive();
				AppState.is4GConnected = WifiHelper.isCellularConnected();
			});
		}
		catch (OutOfMemoryError error)
		{
			AppState.alarmScheduled = true;
			snackbar = MediaSaver.showAlert(getApplicationContext(), "ERROR_CAMERA_MEMORY", false, false);
			CrashHandler.recordError(error);
			ThreadPoolHelper.sleepMillis(1000);
			finish();
			Process.killProcess(Process.myPid());
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregistering happens before the possible kill, so the tracker drops this screen first.
		ActivityTracker.unregister(this);
		if (AppState.exitRequested)
		{
			Process.killProcess(Process.myPid());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A close request is carried out only once neither a client nor a server screen is still
		// held in AppState.
		if (AppState.closeRequested && AppState.clientActivity == null && AppState.serverActivity == null)
		{
			exitApp();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		LullabyPlayer.setActivity(null);
		if (AppState.standbyMode)
		{
			AppState.standbyMode = false;
			recreate();

			return;
		}
		if (AppUtils.hasActivePremium())
		{
			onPremiumPurchased();
		}
		else
		{
			hidePremiumLabel();
		}
		if (AppState.startupDone)
		{
			AppState.startupDone = false;
			hideProgressDialog();
			showProgressDialog(null, AppUtils.getStringSafe(R.string.restarting) + " - " + AppUtils.getStringSafe(R.string.please_wait), true);
			runOnMainThreadDelayed(2500, this::showServerScreen);
			return;
		}
		Activity serverActivity = AppState.serverActivity;
		if (serverActivity != null && !serverActivity.isFinishing())
		{
			showServerScreen();
		}
	}

	/**
	 * Returns true only when showDailyUpdateMessage shows its toast. When the stored installed
	 * version differs from "2.56", an update event is logged and the current version is stored.
	 * Users coming from below 2.5 whose language is neither es nor en get a translation notice,
	 * for example a stored "2.4" with tag "de". Devices below the remote minimum SDK return false.
	 * Parse errors are recorded and give false.
	 */
	public final boolean checkAppUpdate()
	{
		try
		{
			if (!"2.56".equals(AppPreferences.getVersionAppInstalled()))
			{
				String installedVersion = AppPreferences.getVersionAppInstalled();
				UtilsFirebaseEvent.appUpdated();

				if (installedVersion != null && !installedVersion.isEmpty())
				{
					try
					{
						// A stored version that cannot be parsed skips the notice silently and
						// still reaches setVersionAppInstalled.
						if (Float.parseFloat(installedVersion) < 2.5F)
						{
							String languageTag = AppConstants.getLanguageTag();
							if (!languageTag.startsWith("es") && !languageTag.startsWith("en"))
							{
								MessageDialogHelper.showMessageDialog(this, AppUtils.getStringSafe(R.string.translation_notice_title), AppUtils.getStringSafe(R.string.translation_notice_message), null);
							}
						}
					}
					catch (Throwable ignored)
					{
					}
				}

				AppPreferences.setVersionAppInstalled();
			}
			if (Build.VERSION.SDK_INT < RemoteConfigHelper.getLastVersionAppSdkUpdatable())
			{
				return false;
			}
			// With no stored update, saveUpdateVersion may fill one in from remote config before
			// the daily check.
			if (AppPreferences.getUpdateAvailable().isEmpty())
			{
				saveUpdateVersion();

				return showDailyUpdateMessage();
			}
			else if (Float.compare(Float.parseFloat(AppPreferences.getUpdateAvailable()), Float.parseFloat("2.56")) > 0)
			{
				showUpdateBanner();
				checkDownloadedUpdate();
				dismissProgressDialog(false);

				return showDailyUpdateMessage();
			}
			else
			{
				AppPreferences.setUpdateAvailable("");
			}
		}
		catch (Throwable error)
		{
			CrashHandler.recordError(error);
		}

		return false;
	}

	/**
	 * Stores the remote latest version only when none is stored and it is newer than 2.56: "2.57"
	 * qualifies, "2.56" does not. A value that is not numeric throws NumberFormatException, which
	 * checkAppUpdate records when it is the caller.
	 */
	public void saveUpdateVersion()
	{
		if (AppPreferences.getUpdateAvailable().isEmpty())
		{
			String lastVersionRemoteConfig = AppPreferences.getLastVersionRemoteConfig();
			if (lastVersionRemoteConfig != null && !lastVersionRemoteConfig.isEmpty() && Float.parseFloat("2.56") < Float.parseFloat(lastVersionRemoteConfig))
			{
				AppPreferences.setUpdateAvailable(lastVersionRemoteConfig);
				runOnMainThread(MainActivity.this::showUpdateBanner);
				checkDownloadedUpdate();
				dismissProgressDialog(false);
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	public boolean showDailyUpdateMessage()
	{
		String lastVersionMandatoryRemoteConfig = AppPreferences.getLastVersionMandatoryRemoteConfig();
		if (!TextUtils.isEmpty(lastVersionMandatoryRemoteConfig) && Float.parseFloat("2.56") < Float.parseFloat(lastVersionMandatoryRemoteConfig))
		{
			if (AppPreferences.getLastVersionMandatoryRemoteConfigLastCheck().equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date())))
			{
				return false;
			}
			showToast(AppUtils.getStringSafe(R.string.update_required));
			AppPreferences.setLastVersionMandatoryRemoteConfigLastCheck();

			return true;
		}

		return false;
	}

	public final void logPremiumStatus()
	{
		// Premium is logged if ads were paid for on this device or on another one.
		if (AppPreferences.isRemoveAdsPay() || AppPreferences.isRemoveAdsPayOtherDevice())
		{
			UtilsFirebaseEvent.babycamPremium();
		}
	}
	
	/**
	 * Probes the server status endpoint off the main thread. It first uses the resolved URL with
	 * arguments 3500 and 15000. If that fails, it retries with every "https" replaced by "http"
	 * and 1500 as the first argument. Success opens the server screen, possibly after an
	 * interstitial, and failure offers Wi-Fi Direct.
	 */
	@SuppressLint("StaticFieldLeak")
	public class ServerCheckTask extends AsyncTask<Void, Boolean, Boolean>
	{
		@Override
		public void onPreExecute()
		{
			MainActivity.this.hideProgressDialog();
			MainActivity.this.showProgressDialog(null, "📷", false);
		}

		@Override
		public Boolean doInBackground(Void...arg0)
		{
			String url = DeviceSocket.resolveServerUrl();
			boolean result = AppUtils.checkConnectivity(url + "/socket.io/status", 3500, 15000);
			if (!result)
			{
				result = AppUtils.checkConnectivity(url.replace("https", "http") + "/socket.io/status", 1500, 15000);
			}

			return result;
		}

		@Override
		public void onPostExecute(Boolean result)
		{
			MainActivity.this.hideProgressDialog();
			if (result)
			{
				if (InterstitialAds.canShowOn(MainActivity.this))
				{
					InterstitialAds.showAd(MainActivity.this, () -> MainActivity.openServerFrom(MainActivity.this));
				}
				else
				{
					MainActivity.openServerFrom(MainActivity.this);
				}
			}
			else
			{
				WifiDirectPrompt.showWifiDirectPrompt(MainActivity.this);
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	public class StartupWaitTask extends AsyncTask<Void, Boolean, Boolean>
	{
		@Override
		public void onPreExecute()
		{
			MainActivity.this.hideProgressDialog();
			MainActivity.this.showProgressDialog(null, "", false);
		}

		@Override
		public Boolean doInBackground(Void...arg0)
		{
			// Wait up to 80 x 50 ms while an ad is still loading
			for (int attempt = 0; attempt < 80 && InterstitialAds.isAdmobLoading(); attempt++)
			{
				ThreadPoolHelper.sleepMillis(50);
			}

			return true;
		}

		@Override
		public void onPostExecute(Boolean result)
		{
			MainActivity.this.hideProgressDialog();
			if (InterstitialAds.canShowOn(MainActivity.this))
			{
				InterstitialAds.showAd(MainActivity.this, () -> MainActivity.openServerFrom(MainActivity.this));
			}
			else
			{
				MainActivity.openServerFrom(MainActivity.this);
			}
		}
	}

	/**
	 * Static bridge used by the task lambdas to reach openServerActivity on the given instance.
	 */
	public static void openServerFrom(MainActivity mainActivity)
	{
		mainActivity.openServerActivity();
	}
}
