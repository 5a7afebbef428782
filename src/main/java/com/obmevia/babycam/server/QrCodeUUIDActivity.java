/*
 * Shows a QR code of the identifier from AppPreferences.getUid. UuidQrBitmapTask encodes it on
 * ThreadPoolHelper's executor at 512 when orientationLocked and 256 otherwise. onPostExecute shows
 * it through getQrImage unless the activity is finishing or no bitmap came back. Back navigation
 * goes to ServerActivity; a failure in onCreate finishes the activity after a toast for
 * OutOfMemoryError or an error dialog for anything else.
 */
package com.obmevia.babycam.server;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.obmevia.babycam.ads.BannerAdsActivity;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.CrashHandler;
import unnamed.ThreadPoolHelper;

public class QrCodeUUIDActivity extends BannerAdsActivity {
    public ImageView qrImage;

    public void returnToServer() {

        startActivityWithTransition(ServerActivity.class);
    }

    @SuppressLint("StaticFieldLeak")
    public class UuidQrBitmapTask extends AsyncTask<Void, Integer, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... voids) {

            // Runs off the UI thread and reads the identifier when the task runs.
            return AppUtils.createQrCode(AppPreferences.getUid(), orientationLocked ? 512 : 256);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {

            try {
                // A finishing activity or a null bitmap leaves the image as the layout defines it.
                if (!isFinishing() && bitmap != null) {

                    getQrImage(QrCodeUUIDActivity.this).setImageBitmap(bitmap);

                    getQrImage(QrCodeUUIDActivity.this).setVisibility(View.VISIBLE);
                }
            } catch (Throwable e) {

                // Catch errors
                CrashHandler.recordError(e);
            }
        }
    }

    public void returnToServerLink() {

        startActivityWithTransition(ServerActivity.class);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {

                    returnToServerLink();
                }
            });

            setContentView(R.layout.activity_qr_code_uuid);

            bannerLayout = findViewById(R.id.banner_container);

            qrImage = findViewById(R.id.qr_image);

            // Started after qrImage is assigned, since onPostExecute reads it.
            UuidQrBitmapTask t = new UuidQrBitmapTask();

            t.executeOnExecutor(ThreadPoolHelper.getExecutor());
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
     * Static accessor the inner task uses to reach qrImage.
     */
    public static ImageView getQrImage(QrCodeUUIDActivity r) {

        return r.qrImage;
    }
}
