/*
 * Shows the Wi-Fi Direct hotspot SSID and password read from ServerActivity's static fields, or
 * closes with an error dialog when either is null. Back navigation opens ServerActivity. Any
 * failure during setup is recorded and the activity is finished.
 */
package com.obmevia.babycam.wifiDirect;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.obmevia.babycam.ads.BannerAdsActivity;
import com.obmevia.babycam.server.ServerActivity;

import unnamed.AppUtils;
import unnamed.CameraUtils;
import unnamed.CrashHandler;
import unnamed.MediaFiles;

public class WiFiDirectHotspotHelp extends BannerAdsActivity {
    public void openServerActivity() {
    startActivityWithTransition(ServerActivity.class);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // This check runs before any layout is set, and return stops the remaining setup.
            if (ServerActivity.hotspotSsid == null || ServerActivity.hotspotPassword == null) {
                showErrorDialog();
                finish();
                return;
            }
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    openServerActivity();
                }
            });

            if (CameraUtils.canUseMediaStoreInsert()) {
                setContentView(R.layout.layout_wifi_direct_help_qr);
            } else {
                setContentView(R.layout.layout_wifi_direct_help);
            }
            // Must follow setContentView, since findViewById only sees the inflated layout;
            // bannerLayout is inherited from BannerAdsActivity.
            bannerLayout = findViewById(R.id.bannerLayoutId);

            TextView hotspotInfoText = findViewById(R.id.hotspotInfoText);
            hotspotInfoText.setText(getString(R.string.wifiHotspotInfoFormat, ServerActivity.hotspotSsid, ServerActivity.hotspotPassword));
        }catch(OutOfMemoryError oom){
            AppState.alarmScheduled = true;
            showToast(AppUtils.getStringSafe(R.string.outOfMemoryMessage));
            CrashHandler.recordError(oom);
            finish();
        } catch (Throwable e) {
            showErrorDialog();
            CrashHandler.recordError(e);
            finish();
        }
    }

    public void openVideoWiFiDirectHotpost(View view) {
        MediaFiles.openWifiDirectHotspotVideo(this);
    }
}
