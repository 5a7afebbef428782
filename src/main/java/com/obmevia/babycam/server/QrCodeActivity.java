/*
 * Shows how to reach this device's local server: the IP, two link texts and a QR code of the
 * address built in the background. QrBitmapTask runs on ThreadPoolHelper's executor and encodes
 * the protocol, local IP and stored port at 512 when orientationLocked and 256 otherwise.
 * onPostExecute shows the result on the UI thread unless the activity is finishing. With no local
 * IP, the link layout is not made visible and no QR is built. Instructions appear in a 7000 ms
 * snackbar, and tapping the QR shows them again.
 */
package com.obmevia.babycam.server;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.obmevia.babycam.ads.BannerAdsActivity;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.CrashHandler;
import unnamed.LocalNetworkUtils;
import unnamed.ThreadPoolHelper;

public class QrCodeActivity extends BannerAdsActivity {
    public ImageView qrImage;

    /**
     * Static accessor the inner task uses to reach qrImage.
     */
    public static ImageView getQrImage(QrCodeActivity activity) {

        return activity.qrImage;
    }

    public void returnToServer() {

        startActivityWithTransition(ServerActivity.class);
    }

    public void returnToServerLink() {

        startActivityWithTransition(ServerActivity.class);
    }

    @SuppressLint("StaticFieldLeak")
    public class QrBitmapTask extends AsyncTask<Void, Integer, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... voids) {

            // The QR uses the current protocol and the port from AppPreferences, while the link
            // texts set in onCreate use fixed ports.
            return AppUtils.createQrCode(AppUtils.getCurrentProtocol() + LocalNetworkUtils.getLocalHostAddressString() + ":" + AppPreferences.getPort(), orientationLocked ? 512 : 256);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {

            try {
                // A finishing activity or a null bitmap leaves the image as the layout defines it.
                if (!isFinishing() && bitmap != null) {

                    getQrImage(QrCodeActivity.this).setImageBitmap(bitmap);

                    getQrImage(QrCodeActivity.this).setVisibility(View.VISIBLE);
                }
            } catch (Throwable e) {

                // Catch errors
                CrashHandler.recordError(e);
            }
        }
    }

    public final void onCopyClick(String text, View view) {

        showTimedSnackbar(text, 7000);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            // Back press returns to ServerActivity.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {

                    returnToServerLink();
                }
            });

            setContentView(R.layout.activity_qr_code);

            bannerLayout = findViewById(R.id.banner_container);

            qrImage = findViewById(R.id.qr_image);

            TextView direction = findViewById(R.id.text_ip);

            TextView port = findViewById(R.id.text_http_link);
            TextView ssl = findViewById(R.id.text_https_link);

            LinearLayout linkLayout = findViewById(R.id.link_layout);

            String ip = LocalNetworkUtils.getLocalHostAddressString();

            if (ip != null) {

                linkLayout.setVisibility(View.VISIBLE);

                direction.setText(ip);

                // Each link text asks AppUtils.getProtocol for its own port, 8080 or 8443,
                // independent of the stored port the QR encodes.
                port.setText(AppUtils.getProtocol(8080) + ip + ":8080");
                ssl.setText(AppUtils.getProtocol(8443) + ip + ":8443");

                QrBitmapTask t = new QrBitmapTask();

                t.executeOnExecutor(ThreadPoolHelper.getExecutor());
            }

            String sLink = AppUtils.getStringSafe(R.string.qr_code_instructions) + "\n\n" + AppUtils.getStringSafe(R.string.qr_code_instructions_detail);

            showTimedSnackbar(sLink, 7000);

            // Tapping the QR repeats the same instructions snackbar for the same 7000 ms.
            qrImage.setOnClickListener(view -> onCopyClick(sLink, view));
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
}
