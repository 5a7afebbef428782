/*
 * Supplies help pages as fragments: create stores a page position and a first-time flag in the
 * arguments, onCreateView turns them into a layout taken from one of four tables, and onStart
 * fills in a web address on any page whose layout holds the devices_desc_web text. The first-time
 * flag is also copied into a static field shared by every instance, which onCreateView reads only
 * when the argument is absent. The address is kept in another static field and reused by every
 * later onStart once it is set.
 */
package com.obmevia.babycam.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obmevia.babycam.R;
import unnamed.CrashHandler;
import unnamed.LocalNetworkUtils;
import unnamed.CameraUtils;
import unnamed.AppUtils;
import unnamed.AppPreferences;

/**
 * Each instance shows one help page. The "htu_fragment" argument picks the page, and the
 * "htu_first_time" argument which set of layouts it comes from.
 */
public class HowToUseFragmentFactory extends Fragment {

    /**
     * Written by every create call, so it holds the flag of the most recently built page, not
     * necessarily the one of a given instance.
     */
    public static boolean firstTimeMode;
    // cached address shown in the devices_desc_web text
    public static String ipAddress;

    /**
     * Builds the page at position; shortMode picks the first-time set of layouts.
     */
    public static HowToUseFragmentFactory create(int position, boolean shortMode) {
        firstTimeMode = shortMode;
        HowToUseFragmentFactory fragment = new HowToUseFragmentFactory();
        Bundle args = new Bundle();
        // Arguments are kept when the system recreates the fragment, unlike the static field, so
        // onCreateView reads these values first.
        args.putInt("htu_fragment", position);
        args.putBoolean("htu_first_time", shortMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = 0;
        if (getArguments() != null) {
            // This local shadows the static field; the static value is used only when the
            // htu_first_time key is missing.
            boolean firstTimeMode = getArguments().getBoolean("htu_first_time", HowToUseFragmentFactory.firstTimeMode);
            // The result of CameraUtils.canUseMediaStoreInsert() picks one of two layout families;
            // each family has a first-time table for ids 0 to 4 and a full table for ids 0 to 7.
            if (CameraUtils.canUseMediaStoreInsert()) {
                if (firstTimeMode) {
                    int id = getArguments().getInt("htu_fragment", 0);
                    if (id == 0) {
                        layoutId = R.layout.fragment_help_first_1;
                    } else if (id == 1) {
                        layoutId = R.layout.fragment_help_first_2;
                    } else if (id == 2) {
                        layoutId = R.layout.fragment_help_first_3;
                    } else if (id == 3) {
                        layoutId = R.layout.fragment_help_first_4;
                    } else if (id == 4) {
                        layoutId = R.layout.fragment_help_first_5;
                    }
                } else {
                    // The full table reuses some first-time layouts: ids 1 to 3 map to
                    // fragment_help_first_2 to fragment_help_first_4, so id 2 gives
                    // fragment_help_first_3.
                    int id = getArguments().getInt("htu_fragment", 0);
                    if (id == 0) {
                        layoutId = R.layout.fragment_help_01;
                    } else if (id == 1) {
                        layoutId = R.layout.fragment_help_first_2;
                    } else if (id == 2) {
                        layoutId = R.layout.fragment_help_first_3;
                    } else if (id == 3) {
                        layoutId = R.layout.fragment_help_first_4;
                    } else if (id == 4) {
                        layoutId = R.layout.fragment_help_05;
                    } else if (id == 5) {
                        layoutId = R.layout.fragment_help_06;
                    } else if (id == 6) {
                        layoutId = R.layout.fragment_help_07;
                    } else if (id == 7) {
                        layoutId = R.layout.fragment_help_10;
                    }
                }
            } else {
                if (firstTimeMode) {
                    int id = getArguments().getInt("htu_fragment", 0);
                    if (id == 0) {
                        layoutId = R.layout.fragment_help_first_1_old;
                    } else if (id == 1) {
                        layoutId = R.layout.fragment_help_first_2_old;
                    } else if (id == 2) {
                        layoutId = R.layout.fragment_help_first_3_old;
                    } else if (id == 3) {
                        // Both families share fragment_help_first_4 for id 3, and their first-time
                        // tables share fragment_help_first_5 for id 4.
                        layoutId = R.layout.fragment_help_first_4;
                    } else if (id == 4) {
                        layoutId = R.layout.fragment_help_first_5;
                    }
                } else {
                    int id = getArguments().getInt("htu_fragment", 0);
                    if (id == 0) {
                        layoutId = R.layout.fragment_help_01_old;
                    } else if (id == 1) {
                        layoutId = R.layout.fragment_help_first_2_old;
                    } else if (id == 2) {
                        layoutId = R.layout.fragment_help_first_3_old;
                    } else if (id == 3) {
                        layoutId = R.layout.fragment_help_first_4;
                    } else if (id == 4) {
                        layoutId = R.layout.fragment_help_05_old;
                    } else if (id == 5) {
                        layoutId = R.layout.fragment_help_06_old;
                    } else if (id == 6) {
                        layoutId = R.layout.fragment_help_07_old;
                    } else if (id == 7) {
                        layoutId = R.layout.fragment_help_10_old;
                    }
                }
            }
        }
        // layoutId is still 0 here when there are no arguments or the id is outside the table in
        // use.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public final void onStart() {
        // The superclass runs first, before any early return.
        super.onStart();
        try {
            if (getView() == null) return;
            TextView desc = (TextView) getView().findViewById(R.id.devices_desc_web);
            // Only some help layouts contain this text view, so other pages return here unchanged.
            if (desc == null) return;
            try {
                // The lookup runs only while the cache is empty; a null result stores the fixed
                // fallback text, so later starts skip the lookup too.
                if (ipAddress == null) {
                    String ip = LocalNetworkUtils.getLocalIpAddressString();
                    ipAddress = ip != null ? ip : "192.168.X.X";
                }
                String message = AppUtils.formatString(R.string.devices_desc2, "\n\nhttp://" +
                        ipAddress +
                        ":" +
                        String.valueOf(AppPreferences.getPort()));
                desc.setText(message);
            } catch (Throwable e) {
                // failures while filling in the address are ignored
            }
        } catch (Throwable e) {
            // Errors outside the inner block, such as from findViewById or the cast, are passed to
            // CrashHandler.recordError instead of leaving onStart.
            CrashHandler.recordError(e);
        }
    }
}
