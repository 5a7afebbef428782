/*
 * Shows how to join the hotspot whose name and password are held in ServerActivity's static
 * hotspotSsid and hotspotPassword, as text and as a QR of a Wi-Fi configuration string from
 * WifiHelper. If either value is null, the activity shows an error dialog and finishes before any
 * layout is set. HotspotQrBitmapTask builds the bitmap on ThreadPoolHelper's executor at 512 when
 * orientationLocked and 256 otherwise, and shows it on the UI thread unless finishing. The layout
 * variant depends on CameraUtils.canUseMediaStoreInsert.
 */
package com.obmevia.babycam.server;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.obmevia.babycam.ads.BannerAdsActivity;

import unnamed.AppUtils;
import unnamed.CameraUtils;
import unnamed.CrashHandler;
import unnamed.MediaFiles;
import unnamed.ThreadPoolHelper;
import unnamed.WifiHelper;

public class QrCodeActivityWiFiDirectHotspot extends BannerAdsActivity {
    public ImageView qrImage;

    public void returnToServer() {

        startActivityWithTransition(ServerActivity.class);
    }

    @SuppressLint("StaticFieldLeak")
    public class HotspotQrBitmapTask extends AsyncTask<Void, Integer, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... voids) {

            // Reads the static credentials again when the task runs, after onCreate has checked
            // them for null.
            String qrData = WifiHelper.buildWifiConfigString(ServerActivity.hotspotSsid, ServerActivity.hotspotPassword);

            return AppUtils.createQrCode(qrData, orientationLocked ? 512 : 256);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {

            try {
                // Skips display if the activity is finishing or no bitmap was produced.
                if (!isFinishing() && bitmap != null) {

                    getQrImage(QrCodeActivityWiFiDirectHotspot.this).setImageBitmap(bitmap);

                    getQrImage(QrCodeActivityWiFiDirectHotspot.this).setVisibility(View.VISIBLE);
                }
            } catch (Throwable e) {

                // Catch errors
                CrashHandler.recordError(e);
            }
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            // Checked before the back callback and layout, so a missing value finishes without
            // building anything.
            if (ServerActivity.hotspotSsid == null || ServerActivity.hotspotPassword == null) {

                showErrorDialog();

                finish();

                return;
            }

            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {

                    returnToServer();
                }
            });

            // Both layouts must contain banner_container, qr_image and text_hotspot_info, because
            // the lookups below do not depend on which one was chosen.
            if (CameraUtils.canUseMediaStoreInsert())
                setContentView(R.layout.activity_qr_code_hotspot);
            else
                setContentView(R.layout.activity_qr_code_hotspot_compat);

            bannerLayout = findViewById(R.id.banner_container);

            qrImage = findViewById(R.id.qr_image);

            // Started before the info text is set; the QR appears later, from onPostExecute.
            HotspotQrBitmapTask t = new HotspotQrBitmapTask();

            t.executeOnExecutor(ThreadPoolHelper.getExecutor());

            String info = AppUtils.getStringSafe(R.string.network_name) + " " + ServerActivity.hotspotSsid + "\n" +
                                AppUtils.getStringSafe(R.string.password) + " " + ServerActivity.hotspotPassword;

            ((TextView)findViewById(R.id.text_hotspot_info)).setText(info);
        } catch (OutOfMemoryError e) {

            // Out of memory
            AppState.alarmScheduled = true;

            showToast(AppUtils.getStringSafe(R.string.out_of_memory));

            // Catch error
            CrashHandler.recordError(e);

            finish();
        } catch (Throwable e) {

            // Show error
            showErrorDialog();

            // Catch error
            CrashHandler.recordError(e);

            finish();
        }
    }

    /**
     * Hands this activity to MediaFiles.openUpnpVideo; the view argument is not read.
     */
    public void openVideoWiFiDirectHotspotQR(View view) {

        MediaFiles.openUpnpVideo(this);
    }

    /**
     * Static accessor the inner task uses to reach qrImage.
     */
    public static ImageView getQrImage(QrCodeActivityWiFiDirectHotspot r) {

        return r.qrImage;
    }
}
