/*
 * Builds the screen that shows how the server can be reached from the internet, using the shared
 * AppState.networkInfo4G and extras on the launching intent. onCreate picks a layout and returns
 * to ServerActivity when no address is known. Otherwise it fills an IPv4 section and/or an IPv6
 * section according to the reported status, each with HTTP and HTTPS links, the bare address and a
 * QR code. The QR bitmaps are built by two AsyncTasks on the ThreadPoolHelper executor and placed
 * into the qrCodeIPv4 and qrCodeIPv6 fields, so those fields must be assigned before the tasks
 * start.
 */
package com.obmevia.babycam.server;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.babycam.R;
import com.obmevia.babycam.domain.InfoStatus4G;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.CameraUtils;
import unnamed.CustomTabsHelper;
import unnamed.MediaFiles;
import unnamed.ScreenUtils;
import unnamed.CrashHandler;
import unnamed.ThreadPoolHelper;

import org.apache.commons.collections4.CollectionUtils;

import com.obmevia.babycam.AppState;

import com.obmevia.babycam.CustomActivity;

/**
 * Shows how to reach the server from outside the local network: web links, manual-connection
 * addresses and QR codes for IPv4 and/or IPv6, chosen from AppState.networkInfo4G.
 */
public class InternetActivity extends CustomActivity {

    //------------------------------------------------------------------------------------------------------------------
    // ATTRIBUTES
    //------------------------------------------------------------------------------------------------------------------

    private ImageView qrCodeIPv4;

    /**
     * Set in onCreate before QrCodeIPv6Task starts and written only from that task's onPostExecute
     * on the UI thread; it stays as the layout defines it when the IPv6 section is not shown.
     */
    private ImageView qrCodeIPv6;

    //------------------------------------------------------------------------------------------------------------------
    // CLICK HANDLERS
    //------------------------------------------------------------------------------------------------------------------

    private void onIpv4LinkOneClick(String url, View v) {
        // The clicked view is not used; the three handlers differ only in which listener calls
        // them, and each passes its URL straight to openUrl.
        openUrl(url);
    }

    private void onIpv4LinkTwoClick(String url, View v) {
        openUrl(url);
    }

    private void onIpv4LinkThreeClick(String url, View v) {
        openUrl(url);
    }

    //------------------------------------------------------------------------------------------------------------------
    // METHODS
    //------------------------------------------------------------------------------------------------------------------

    private void openUrl(String url) {
        try {
            // A custom tab is tried first; only when it reports false is a VIEW intent started,
            // with NEW_TASK so it opens in its own task. Any Throwable, such as no activity able
            // to handle the URL, is recorded and shown as the error dialog instead of crashing the
            // screen.
            if (!CustomTabsHelper.openCustomTab(this, url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            }
        } catch (Throwable th) {
            CrashHandler.recordError(th);
            showErrorDialog();
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // LISTENERS
    //------------------------------------------------------------------------------------------------------------------

    public void openServerScreen() {
        // Called from onCreate when no address is known; onCreate returns right after it, so none
        // of the views below are set up.
        startActivityChecked(ServerActivity.class);
    }

    public void openVideoOpenPortsManually(final View view) {
        MediaFiles.openOpenPortsVideo(this);
    }

    public void openVideoUPnP(final View view) {
        MediaFiles.openUpnpVideo(this);
    }

    //------------------------------------------------------------------------------------------------------------------
    // EVENTS
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then ServerActivity is started, so going back
        // always lands on the server screen.
        super.onBackPressed();
        startActivityChecked(ServerActivity.class);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Both layouts must declare every view id looked up below, because findViewById
            // returns null for a missing id and the later calls would then throw into the generic
            // catch, which closes the screen.
            if (CameraUtils.canUseMediaStoreInsert()) {
                setContentView(R.layout.activity_internet);
            } else {
                setContentView(R.layout.activity_internet_old);
            }

            // Nothing can be shown without either address, so the screen hands back to the server
            // screen. The IPv6 branch below also requires a non-empty IPv6 list, since it reads
            // its first entry.
            if (AppState.networkInfo4G == null || (AppState.networkInfo4G.getIpv4() == null && CollectionUtils.isEmpty(AppState.networkInfo4G.getIpv6()))) {
                openServerScreen();
                return;
            }

            qrCodeIPv4 = findViewById(R.id.qrCode);
            qrCodeIPv6 = findViewById(R.id.qrCodeIPv6);
            LinearLayout linearIPv4 = findViewById(R.id.linearIPv4);
            TextView textViewBabyCamWeb = findViewById(R.id.textViewBabyCamWeb);
            TextView textViewBabyCamWebIP = findViewById(R.id.textViewBabyCamWebIP);
            TextView textViewBabyCamWebPortIP = findViewById(R.id.textViewBabyCamWebIPSSL);
            TextView textViewManualConnectionIP = findViewById(R.id.textViewManualConnectionIP);
            LinearLayout linearIPv6 = findViewById(R.id.linearIPv6);
            TextView textViewBabyCamWebIPv6 = findViewById(R.id.textViewBabyCamWebIPv6);
            TextView textViewBabyCamWebIPIPv6 = findViewById(R.id.textViewBabyCamWebIPIPv6);
            TextView textViewBabyCamWebPortIPIPv6 = findViewById(R.id.textViewBabyCamWebIPIPv6SSL);
            TextView textViewManualConnectionIPIPv6 = findViewById(R.id.textViewManualConnectionIPIPv6);
            LinearLayout linearIPv4How = findViewById(R.id.linearIPv4How);

            // OPEN_IP turns on both sections, OPEN_IPV4 only this one. The QR task starts only
            // after qrCodeIPv4 has been assigned above, since its onPostExecute writes to that
            // field.
            if (InfoStatus4G.Status.OPEN_IP.equals(AppState.networkInfo4G.getStatus()) || InfoStatus4G.Status.OPEN_IPV4.equals(AppState.networkInfo4G.getStatus())) {
                linearIPv4.setVisibility(View.VISIBLE);
                textViewBabyCamWeb.setText("BabyCam Web \uD83D\uDCBB");
                textViewBabyCamWebIP.setText("http://" + AppState.networkInfo4G.getIpv4() + ":" + AppUtils.getPort());
                // The HTTPS link always uses port 8443, while the HTTP link takes its port from
                // AppUtils.getPort().
                textViewBabyCamWebPortIP.setText("https://" + AppState.networkInfo4G.getIpv4() + ":8443");
                textViewManualConnectionIP.setText(AppState.networkInfo4G.getIpv4());
                new QrCodeIPv4Task().executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
            // Only the first IPv6 address is shown, linked and encoded; in a list of two, the
            // second is ignored. With OPEN_IPV6 status but an empty list, neither section becomes
            // visible.
            if ((InfoStatus4G.Status.OPEN_IP.equals(AppState.networkInfo4G.getStatus()) || InfoStatus4G.Status.OPEN_IPV6.equals(AppState.networkInfo4G.getStatus())) && CollectionUtils.isNotEmpty(AppState.networkInfo4G.getIpv6())) {
                linearIPv6.setVisibility(View.VISIBLE);
                textViewBabyCamWebIPv6.setText("BabyCam Web \uD83D\uDCBB");
                textViewBabyCamWebIPIPv6.setText("http://" + AppState.networkInfo4G.getIpv6().get(0) + ":" + AppUtils.getPort());
                textViewBabyCamWebPortIPIPv6.setText("https://" + AppState.networkInfo4G.getIpv6().get(0) + ":8443");
                textViewManualConnectionIPIPv6.setText(AppState.networkInfo4G.getIpv6().get(0));
                new QrCodeIPv6Task().executeOnExecutor(ThreadPoolHelper.getExecutor());
            }
            // The router help section below is built only for OPEN_IPV6 and only when UPnP is
            // enabled in AppPreferences; every other status ends setup here.
            if (!InfoStatus4G.Status.OPEN_IPV6.equals(AppState.networkInfo4G.getStatus())) {
                return;
            }
            if (!AppPreferences.isUpnpEnabled()) {
                return;
            }
            linearIPv4How.setVisibility(View.VISIBLE);

            // Absent extras read as false and null, so a launch without them takes the non-UPnP
            // branch with the fallback gateway address.
            boolean isUPnP = getIntent().getBooleanExtra("UPNP", false);
            String gatewayIP = getIntent().getStringExtra("IP_GATEWAY");
            String gatewayIPHostname = getIntent().getStringExtra("IP_GATEWAY_HOSTNAME");
            String ipPublic = getIntent().getStringExtra("IP_PUBLIC");
            String ipWAN = getIntent().getStringExtra("IP_WAN");

            LinearLayout linearUPNP = findViewById(R.id.linearUPNP);
            LinearLayout linearPublic = findViewById(R.id.linearPublicIP);

            TextView text2 = findViewById(R.id.internet_not_available_text_2);
            TextView text3 = findViewById(R.id.internet_not_available_text_3);
            TextView text4 = findViewById(R.id.internet_not_available_text_4);
            TextView text5 = findViewById(R.id.internet_not_available_text_5);
            TextView text5_2 = findViewById(R.id.internet_not_available_text_5_2);
            TextView text6 = findViewById(R.id.internet_not_available_text_6);
            TextView text7 = findViewById(R.id.internet_not_available_text_7);
            TextView text8 = findViewById(R.id.internet_not_available_text_8);
            TextView text9 = findViewById(R.id.internet_not_available_text_9);

            if (isUPnP) {
                // Both checks pass only when the public and WAN addresses match. Example:
                // IP_PUBLIC and IP_WAN both set to one address gives two success marks and text8
                // replaced by R.string.internet_10; a missing IP_PUBLIC, or two different values,
                // gives a success mark on text2 and a cross on text3.
                if (ipPublic != null && ipPublic.equals(ipWAN)) {
                    text2.setText(text2.getText() + " - ✅");
                    text3.setText(text3.getText() + " - ✅");
                    text8.setText(AppUtils.getStringSafe(R.string.internet_10));
                } else {
                    text2.setText(text2.getText() + " - ✅");
                    text3.setText(text3.getText() + " - ❌");
                }

                // With UPnP the manual steps (the UPnP block and text4 to text7) are hidden, and
                // the public-IP block and text8 are shown instead.
                linearUPNP.setVisibility(View.GONE);
                text4.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);
                text5_2.setVisibility(View.GONE);
                text6.setVisibility(View.GONE);
                text7.setVisibility(View.GONE);
                linearPublic.setVisibility(View.VISIBLE);
                text8.setVisibility(View.VISIBLE);
                if (ipWAN != null && ipPublic != null && !ipPublic.equals(ipWAN)) {
                    if (!ipWAN.equals("0.0.0.0")) {
                        text9.setText("IP " + AppUtils.getStringSafe(R.string.router) + ": " + ipWAN + "\n IP " + AppUtils.getStringSafe(R.string.publicc) + ": " + ipPublic);
                        text9.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Without UPnP, text2 gets a cross and text3 a question mark, and clickable router
                // links are set up.
                text2.setText(text2.getText() + " - \u274C\uFE0F");
                text3.setText(text3.getText() + " - ❔");
                String ip;
                if (gatewayIP != null) {
                    ip = "http://" + gatewayIP;
                } else {
                    ip = "http://192.168.1.1";
                }
                if (gatewayIPHostname != null && !gatewayIPHostname.equals(gatewayIP)) {
                    final String url = "http://" + gatewayIPHostname;
                    text5_2.setText("\uD83D\uDC49 " + url);
                    text5_2.setVisibility(View.VISIBLE);
                    text5_2.setOnClickListener(v -> onIpv4LinkOneClick(url, v));
                }
                // Copied into a final local so the lambdas can capture it; text4 and text5 both
                // open this same gateway URL.
                final String url = ip;
                text5.setText("\uD83D\uDC49 " + url);
                text4.setOnClickListener(v -> onIpv4LinkTwoClick(url, v));
                text5.setOnClickListener(v -> onIpv4LinkThreeClick(url, v));
            }
        } catch (OutOfMemoryError ex) {
            // A memory shortage sets AppState.alarmScheduled, shows the memory message, records
            // the error and closes the screen; any other failure shows the error dialog, is
            // recorded and closes the screen too.
            AppState.alarmScheduled = true;
            showMessage(AppUtils.getStringSafe(R.string.msg_error_camera_memory));
            CrashHandler.recordError(ex);
            finish();
        } catch (Throwable ex) {
            showErrorDialog();
            CrashHandler.recordError(ex);
            finish();
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // TASKS
    //------------------------------------------------------------------------------------------------------------------

    private class QrCodeIPv4Task extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Runs loadQrCodeIPv4 off the UI thread and hands the bitmap, possibly null, to
         * showQrCodeIPv4 on the UI thread.
         */
        @Override
        protected Bitmap doInBackground(final Void... params) {
            final Bitmap bitmap;
            bitmap = loadQrCodeIPv4(params);
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            showQrCodeIPv4(result);
        }

        protected Bitmap loadQrCodeIPv4(Void... params) {
            // networkInfo4G is shared state, so it is checked again here; if it is now null or has
            // no IPv4 address, null is returned and nothing is shown. The QR code holds the same
            // HTTP URL as the link text, at size 512 on tablets and 256 otherwise.
            if (AppState.networkInfo4G != null && AppState.networkInfo4G.getIpv4() != null) {
                return AppUtils.createQrCode("http://" + AppState.networkInfo4G.getIpv4() + ":" + AppUtils.getPort(), ScreenUtils.isTablet() ? 512 : 256);
            }
            return null;
        }

        protected void showQrCodeIPv4(Bitmap bitmap) {
            try {
                // The task can complete after the user has left, so a finishing screen skips the
                // update, and a null bitmap leaves the view hidden. Errors here are only recorded.
                if (isFinishing() || bitmap == null) {
                    return;
                }
                qrCodeIPv4.setImageBitmap(bitmap);
                qrCodeIPv4.setVisibility(View.VISIBLE);
            } catch (Throwable e) {
                CrashHandler.recordError(e);
            }
        }
    }

    /**
     * Same flow as QrCodeIPv4Task, but encodes the first address of the IPv6 list.
     */
    private class QrCodeIPv6Task extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(final Void... params) {
            final Bitmap bitmap;
            bitmap = loadQrCodeIPv6(params);
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            showQrCodeIPv6(result);
        }

        protected Bitmap loadQrCodeIPv6(Void... params) {
            // The non-empty check is needed because get(0) would throw on an empty list.
            if (AppState.networkInfo4G != null && CollectionUtils.isNotEmpty(AppState.networkInfo4G.getIpv6())) {
                return AppUtils.createQrCode("http://" + AppState.networkInfo4G.getIpv6().get(0) + ":" + AppUtils.getPort(), ScreenUtils.isTablet() ? 512 : 256);
            }
            return null;
        }

        protected void showQrCodeIPv6(Bitmap bitmap) {
            try {
                // As in showQrCodeIPv4, a finishing screen or a null bitmap leaves qrCodeIPv6
                // untouched.
                if (isFinishing() || bitmap == null) {
                    return;
                }
                qrCodeIPv6.setImageBitmap(bitmap);
                qrCodeIPv6.setVisibility(View.VISIBLE);
            } catch (Throwable e) {
                CrashHandler.recordError(e);
            }
        }
    }
}
