/*
 * Builds one page of the Wi-Fi Direct help pager. newInstance stores a page index under
 * "htu_fragment", and onCreateView maps pages 0 to 4 to layouts. Pages 1, 3 and 4 use their "_old"
 * layouts when CameraUtils.canUseMediaStoreInsert() is false. In onStart, if the inflated layout
 * has a hotspot description view, it is filled with the stored network name and password, or with
 * placeholder text.
 */
package com.obmevia.babycam.wifiDirect.help;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obmevia.babycam.R;
import unnamed.AppPreferences;
import unnamed.CrashHandler;
import unnamed.CameraUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class HowToUseWiFiDirectFragmentFactory extends Fragment {

    /**
     * The page index is expected to be 0 to 4, the only values onCreateView maps to a layout.
     */
    public static HowToUseWiFiDirectFragmentFactory newInstance(int page) {
        HowToUseWiFiDirectFragmentFactory fragment = new HowToUseWiFiDirectFragmentFactory();
        Bundle args = new Bundle();
        args.putInt("htu_fragment", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stays 0 when there are no arguments or the page index matches no case.
        int layout = 0;

        if (getArguments() != null) {
            // Pages 0 and 2 get the same layout in both branches. Only pages 1, 3 and 4 switch to
            // their "_old" variants.
            if (CameraUtils.canUseMediaStoreInsert()) {
                switch (getArguments().getInt("htu_fragment")) {
                    case 0:
                        layout = R.layout.fragment_wd2;
                        break;
                    case 1:
                        layout = R.layout.fragment_wd3;
                        break;
                    case 2:
                        layout = R.layout.fragment_wd4;
                        break;
                    case 3:
                        layout = R.layout.fragment_wd5;
                        break;
                    case 4:
                        layout = R.layout.fragment_wd6;
                        break;
                }
            } else {
                switch (getArguments().getInt("htu_fragment")) {
                    case 0:
                        layout = R.layout.fragment_wd2;
                        break;
                    case 1:
                        layout = R.layout.fragment_wd3_old;
                        break;
                    case 2:
                        layout = R.layout.fragment_wd4;
                        break;
                    case 3:
                        layout = R.layout.fragment_wd5_old;
                        break;
                    case 4:
                        layout = R.layout.fragment_wd6_old;
                        break;
                }
            }
        }

        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Any failure while filling the text is passed to CrashHandler instead of escaping
        // onStart.
        try {
            if (getView() != null) {
                // Only some page layouts contain this view. For the others, findViewById returns
                // null and nothing is changed.
                TextView textViewWd3NetworkName = getView().findViewById(R.id.textViewWifi_direct_hotspot_desc);

                if (textViewWd3NetworkName != null) {
                    // The stored network name is used only on API 29 and later. Earlier versions
                    // always show the placeholders.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        final String suffix = AppPreferences.getWifiDirectNetworkName();
                        // An empty stored name counts as no name saved and falls through to the
                        // placeholder text.
                        if (!suffix.isEmpty()) {
                            final String password = AppPreferences.getWifiDirectNetworkPass();
                            textViewWd3NetworkName.setText(requireContext().getString(R.string.wifi_direct_hotspot_desc, suffix, password));
                            // Returning here stops the placeholder text below from overwriting the
                            // real name and password.
                            return;
                        }
                    }
                    textViewWd3NetworkName.setText(requireContext().getString(R.string.wifi_direct_hotspot_desc, "DIRECT-????????", "????????"));
                }
            }
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }
}
