/*
 * Shows router setup help for a server that cannot be reached from the internet, filled only from
 * launching-intent extras. onCreate picks one of two layouts, then either reports the UPnP result
 * and, when they differ, the router and public addresses, or, without UPnP, marks the checks as
 * failed or unknown and wires clickable gateway links that go through openUrl. This is the same
 * router logic as InternetActivity's help section, but with no network-info check and no UPnP
 * preference gate.
 */
package com.obmevia.babycam.server;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.babycam.R;

import unnamed.AppUtils;
import unnamed.CameraUtils;
import unnamed.CustomTabsHelper;
import unnamed.MediaFiles;
import unnamed.CrashHandler;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;

public class InternetNotAvailableActivity extends CustomActivity {

    //------------------------------------------------------------------------------------------------------------------
    // CLICK HANDLERS
    //------------------------------------------------------------------------------------------------------------------

    private void onLinkOneClick(String url, View v) {
        // The view is ignored; each handler only forwards the URL captured by its listener.
        openUrl(url);
    }

    private void onLinkTwoClick(String url, View v) {
        openUrl(url);
    }

    private void onLinkThreeClick(String url, View v) {
        openUrl(url);
    }

    //------------------------------------------------------------------------------------------------------------------
    // METHODS
    //------------------------------------------------------------------------------------------------------------------

    private void openUrl(String url) {
        try {
            // The custom tab gets the first attempt. A generic VIEW intent is used only when
            // it reports false, and any failure, such as no browser being installed, is logged and
            // shown as an error.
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
        super.onBackPressed();
        // Default back handling runs first, then ServerActivity opens, so the user returns to the
        // server screen.
        startActivityChecked(ServerActivity.class);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Both layouts need every id looked up below; a missing one makes findViewById return
            // null, and the later calls fail into the catch, which closes the screen.
            if (CameraUtils.canUseMediaStoreInsert()) {
                setContentView(R.layout.activity_internet_not_available);
            } else {
                setContentView(R.layout.activity_internet_not_available_old);
            }
            // Absent extras read as false or null, which selects the non-UPnP branch and the
            // fallback gateway address.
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
                // Example: equal IP_PUBLIC and IP_WAN give two success marks and text8 replaced by
                // R.string.internet_10; a differing or missing IP_PUBLIC gives a success mark on
                // text2 and a cross on text3.
                if (ipPublic != null && ipPublic.equals(ipWAN)) {
                    text2.setText(text2.getText() + " - ✅");
                    text3.setText(text3.getText() + " - ✅");
                    text8.setText(AppUtils.getStringSafe(R.string.internet_10));
                } else {
                    text2.setText(text2.getText() + " - ✅");
                    text3.setText(text3.getText() + " - ❌");
                }

                // With UPnP the manual steps are hidden, and the public-IP block plus text8 are
                // shown.
                linearUPNP.setVisibility(View.GONE);
                text4.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);
                text5_2.setVisibility(View.GONE);
                text6.setVisibility(View.GONE);
                text7.setVisibility(View.GONE);
                linearPublic.setVisibility(View.VISIBLE);
                text8.setVisibility(View.VISIBLE);
                // Both addresses are listed only when both are present and differ, and the router
                // value is not 0.0.0.0.
                if (ipWAN != null && ipPublic != null && !ipPublic.equals(ipWAN)) {
                    if (!ipWAN.equals("0.0.0.0")) {
                        text9.setText("IP " + AppUtils.getStringSafe(R.string.router) + ": " + ipWAN + "\n IP " + AppUtils.getStringSafe(R.string.publicc) + ": " + ipPublic);
                        text9.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                text2.setText(text2.getText() + " - \u274C\uFE0F");
                text3.setText(text3.getText() + " - ❔");
                String ip;
                if (gatewayIP != null) {
                    ip = "http://" + gatewayIP;
                } else {
                    ip = "http://192.168.1.1";
                }
                // A separate hostname link appears only for a non-null hostname unlike the gateway
                // address, since an equal one would just repeat text5.
                if (gatewayIPHostname != null && !gatewayIPHostname.equals(gatewayIP)) {
                    final String url = "http://" + gatewayIPHostname;
                    text5_2.setText("\uD83D\uDC49 " + url);
                    text5_2.setVisibility(View.VISIBLE);
                    text5_2.setOnClickListener(v -> onLinkOneClick(url, v));
                }
                // Copied into a final local so the lambdas can capture it; text4 and text5 open
                // the same URL.
                final String url = ip;
                text5.setText("\uD83D\uDC49 " + url);
                text4.setOnClickListener(v -> onLinkTwoClick(url, v));
                text5.setOnClickListener(v -> onLinkThreeClick(url, v));
            }
        } catch (OutOfMemoryError ex) {
            // Out of memory sets AppState.alarmScheduled, shows the memory message, records the
            // error and closes; any other Throwable shows the error dialog, is recorded and
            // closes.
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
}
