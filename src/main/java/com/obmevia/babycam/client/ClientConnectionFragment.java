package com.obmevia.babycam.client;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import unnamed.AppPreferences;
import unnamed.CrashHandler;
import unnamed.ThreadPoolHelper;

/**
 * Headless fragment of ClientChooseActivity that holds the recent devices sheet as its child and
 * connects to the entry tapped there.
 */
public class ClientConnectionFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first creation. After a configuration change the child fragment manager
        // restores the sheet itself, and showing it again would stack a second one.
        if (savedInstanceState == null)
            new DeviceRecentsBottomSheetFragment().show(getChildFragmentManager(), "DeviceRecentsBottomSheetFragment");
    }

    /**
     * The tapped entry becomes the last device and is reached the way the last device is: by its
     * UUID first, then by its stored address.
     */
    public final void connectTo(String ip, String name, String uuid, String type, String url, String appId) {
        try {
            AppPreferences.setLastDeviceName(name);
            AppPreferences.setLastDeviceUuid(uuid);
            AppPreferences.setUuidServer(uuid);
            // A null ip leaves the stored address as it was, so the task reaches the previous
            // address.
            if (ip != null) AppPreferences.setLastAddress(ip);
            // Throws when the fragment is detached or its host is not a ClientChooseActivity. The
            // catch below records it.
            ClientChooseActivity activity = (ClientChooseActivity) requireActivity();
            activity.new ConnectByAddressTask(true).executeOnExecutor(ThreadPoolHelper.executor);
        } catch (Throwable t) {
            CrashHandler.recordError(t);
        }
    }
}
