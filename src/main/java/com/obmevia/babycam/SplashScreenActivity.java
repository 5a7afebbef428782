/*
 * Launch screen that decides where the app starts and holds the user until setup ends. onCreate
 * kills the process after an exit request, reopens a live client or server screen, or finishes
 * duplicate instances that are not the task root. onStart schedules initializeApp once, 500 ms
 * later. initializeApp waits for remote config and requests consent, and the consent callback runs
 * waitForSplashTasks, which waits for the ad SDKs before navigateNext. navigateNext opens
 * HowToUseActivity on first run, or otherwise MainActivity.
 */
package com.obmevia.babycam;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.help.HowToUseActivity;
import com.obmevia.babycam.server.ServerActivity;
import com.obmevia.babycam.utils.UtilsFirebaseEvent;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import unnamed.DialogHelper;
import unnamed.AppPreferences;
import unnamed.ConsentManager;
import unnamed.AppUtils;
import unnamed.WifiHelper;
import unnamed.InterstitialAds;
import unnamed.CrashHandler;
import unnamed.RemoteConfigHelper;
import unnamed.ThreadPoolHelper;
import unnamed.AdsManager;
import unnamed.AdConfig;

@SuppressLint("CustomSplashScreen")
public class SplashScreenActivity extends CustomActivity
{
	/**
	 * Cleared only after crash recovery, and then navigateNext finishes without opening
	 * MainActivity.
	 */
	public boolean showMainActivity = true;
	/**
	 * Makes onStart schedule initialization only once per instance, even across repeated stop and
	 * start.
	 */
	public boolean started = false;

	public final void addLoadingIndicator()
	{
		try
		{
			CircularProgressIndicator indicator = new CircularProgressIndicator(this);
			indicator.setIndeterminate(true);
			// Converts 4 dp to pixels; at density 2.5 this gives 10 px.
			indicator.setTrackCornerRadius((int) (4 * getResources().getDisplayMetrics().density));
			indicator.setTrackThickness((int) (4 * getResources().getDisplayMetrics().density));
			indicator.setIndicatorColor(ContextCompat.getColor(this, R.color.progress_indicator));
			LinearLayout container = findViewById(R.id.loading_container);
			container.addView(indicator);
		}
		catch (Throwable error)
		{
			CrashHandler.recordError(error);
		}
	}

	/**
	 * First run opens HowToUseActivity regardless of showMainActivity, and the splash finishes
	 * whenever it is not already finishing. If navigation throws, an install error dialog is
	 * posted to the UI thread, and its button ends the process.
	 */
	public final void navigateNext()
	{
		try
		{
			if (!isFinishing())
			{
				if (AppPreferences.isFirstRun())
				{
					UtilsFirebaseEvent.appInstalled();
					startActivityChecked(HowToUseActivity.class);
				}
				else if (showMainActivity)
				{
					startActivityChecked(MainActivity.class);
				}
				finish();
			}
		}
		catch (Throwable error)
		{
			CrashHandler.recordError(error);
			runOnUiThread(() -> showInstallError(SplashScreenActivity.this::onExitClicked));
		}
	}

	public final void onExitClicked(DialogInterface di, int which)
	{
		finish();
		Process.killProcess(Process.myPid());
	}

	public final void showInstallError(DialogInterface.OnClickListener exitListener)
	{
		DialogHelper.showWarningDialog(this, "The app may not have been installed correctly.\n\nPlease install the original app from the Google Play Store.\n\nIf you have downloaded it from Google Play Store and you are seeing this message, please contact us by email at support@mail.example", exitListener);
	}

	/**
	 * Runs as the consent callback. Waiting is skipped for low-RAM, premium or alarmScheduled
	 * devices, after a consent timeout, on first run, or when there was no network at startup. The
	 * finally block runs navigateNext on every path, including errors and early returns, unless
	 * the screen is already finishing.
	 */
	public final void waitForSplashTasks(boolean waitForTasks, long startTime)
	{
		try
		{
			if (AppUtils.isLowRamDevice2() || AppUtils.hasActivePremium() || AppState.alarmScheduled)
			{
				return;
			}
			if (ConsentManager.isTimedOut())
			{
				return;
			}

			if (!AppPreferences.isFirstRun() && waitForTasks)
			{
				// AppLovin readiness is awaited only when version C is allowed and the last AdMob
				// interstitial failed to load. The app must also be licensed, or unlicensed with
				// AppLovin enabled.
				boolean canWaitForFallback = AdConfig.isVersionAllowedC() && AppPreferences.isInterstitialAdmobFailedLoad()
						&& (AppUtils.isLicensed() || (RemoteConfigHelper.getEnabledApplovin() && AppUtils.isUnlicensed()));
				boolean usePerformanceDelay = AdConfig.isVersionAllowedA();
				boolean usePerformanceFallbackDelay = AdConfig.isVersionAllowedC();
				long MAX_WAIT = ConsentManager.getShortDelayMs();

				// Poll in 50 ms steps until remote config and the ad SDKs are ready, or the time limit is reached
				if (InterstitialAds.enabled)
				{
					// When interstitials are enabled, the extra term keeps waiting while an AdMob
					// ad is loading but not ready. With 60 steps of 50 ms, the sleeps total at
					// most about 3 s, even if MAX_WAIT is longer.
					for (int attempt = 0; attempt < 60 && (System.currentTimeMillis() - startTime) < MAX_WAIT
							&& (!RemoteConfigHelper.isConfigFetched() || (!AdsManager.getMobileAdsInitialized() && usePerformanceDelay)
							|| (!AdsManager.getAppLovinInitialized() && usePerformanceFallbackDelay && canWaitForFallback) || (!InterstitialAds.isAdmobReady()
							&& InterstitialAds.isAdmobLoading())); attempt++)
					{
						ThreadPoolHelper.sleepMillis(50);
					}
				}
				else
				{
					for (int attempt = 0; attempt < 60 && (System.currentTimeMillis() - startTime) < MAX_WAIT
							&& (!RemoteConfigHelper.isConfigFetched() || (!AdsManager.getMobileAdsInitialized() && usePerformanceDelay)
							|| (!AdsManager.getAppLovinInitialized() && usePerformanceFallbackDelay && canWaitForFallback)); attempt++)
					{
						ThreadPoolHelper.sleepMillis(50);
					}
				}
			}
		}
		catch (Throwable error)
		{
			CrashHandler.recordError(error);
		}
		finally
		{
			if (!isFinishing())
			{
				navigateNext();
			}
		}
	}

	/**
	 * After a recovered crash, setup is skipped and navigation runs with showMainActivity off.
	 * Otherwise, when online, it waits up to 40 × 50 ms = 2 s for remote config. startTime is
	 * taken after that wait, so MAX_WAIT counts from the consent request onward. The security
	 * provider install is posted to the UI thread.
	 */
	public final void initializeApp()
	{
		try
		{
			if (CrashHandler.recoverFromPreviousCrash())
			{
				showMainActivity = false;
				navigateNext();
			}
			else
			{
				CrashHandler.enableAnalytics();
				runOnUiThread(AppUtils::installSecurityProvider);
				
				AppUtils.refreshDeviceName();
				AppUtils.getGson();
				boolean networkConnected = WifiHelper.isNetworkConnected();

				if (networkConnected)
				{
					for (int attempt = 0; attempt < 40 && !RemoteConfigHelper.isConfigFetched(); attempt++)
					{
						ThreadPoolHelper.sleepMillis(50);
					}
				}

				long startTime = System.currentTimeMillis();
				ConsentManager.requestConsent(this, () -> waitForSplashTasks(networkConnected, startTime));
			}
		}
		catch (Throwable error)
		{
			CrashHandler.recordError(error);
			if (!isFinishing())
			{
				navigateNext();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			if (AppState.exitRequested)
			{
				Process.killProcess(Process.myPid());
				return;
			}
			if (AppState.clientActivity != null)
			{
				startActivityChecked(ClientActivity.class);
				finish();
				return;
			}
			if (AppState.serverActivity != null)
			{
				startActivityChecked(ServerActivity.class);
				finish();
				return;
			}
			if (!isTaskRoot())
			{
				finish();
				return;
			}

			setContentView(R.layout.activity_splash_screen);
			
			getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
			{
				@Override
				public void handleOnBackPressed()
				{
					// Desactivado en pantalla de inicio
				}
			});
			
			addLoadingIndicator();
			AppState.autoStartPending = true;
		}
		catch (Throwable error)
		{
			ThreadPoolHelper.sleepMillis(2000);
			CrashHandler.recordError(error);
			ThreadPoolHelper.sleepMillis(3000);
		}
	}

	@Override
	public void onStart()
	{
		try
		{
			super.onStart();
			if (started)
			{
				return;
			}
			started = true;
			// On first run setVersionAppInstalled runs here, the same call checkAppUpdate makes
			// after its version comparison. If onStart throws, the splash navigates at once.
			if (AppPreferences.isFirstRun())
			{
				AppPreferences.setVersionAppInstalled();
			}
			ThreadPoolHelper.executeDelayed(500L, this::initializeApp);
		}
		catch (Throwable error)
		{
			CrashHandler.recordError(error);
			navigateNext();
		}
	}
}
