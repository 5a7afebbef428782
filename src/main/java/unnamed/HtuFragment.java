/*
 * Builds one page of a five-page set of layouts. newInstance stores the page index in the fragment
 * arguments, onCreateView maps it to a layout through one of two page tables, and onStart fills
 * the hotspot description text if the inflated layout contains that view. The table is chosen by
 * CameraUtils.canUseMediaStoreInsert(), so the same index can inflate a different layout on
 * different devices.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;


public class HtuFragment extends Fragment {
    public static final String ARG_PAGE = "htu_fragment";

    /**
     * The page index goes into the arguments bundle rather than a field, so it is still there when
     * the system recreates the fragment and onCreateView reads it back.
     */
    public static HtuFragment newInstance(final int page) {
        final Bundle args = new Bundle();
        final HtuFragment fragment = new HtuFragment();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps page indices 0 to 4 to layouts; any other index yields 0, which onCreateView passes
     * straight to the inflater.
     */
    public final int getLayoutForPage(final int page) {
        int result = 0;
        switch (page) {
            case 0:
                result = R.layout.fragment_wd2;
                break;
            case 1:
                result = R.layout.fragment_wd3;
                break;
            case 2:
                result = R.layout.fragment_wd4;
                break;
            case 3:
                result = R.layout.fragment_wd5;
                break;
            case 4:
                result = R.layout.fragment_wd6;
                break;
        }
        return result;
    }

    /**
     * Alternate table used when canUseMediaStoreInsert() is false: pages 0 and 2 resolve to the
     * same layouts as getLayoutForPage, while 1, 3 and 4 use the _old variants.
     */
    public final int getAltLayoutForPage(final int page) {
        int result = 0;
        switch (page) {
            case 0:
                result = R.layout.fragment_wd2;
                break;
            case 1:
                result = R.layout.fragment_wd3_old;
                break;
            case 2:
                result = R.layout.fragment_wd4;
                break;
            case 3:
                result = R.layout.fragment_wd5_old;
                break;
            case 4:
                result = R.layout.fragment_wd6_old;
                break;
        }
        return result;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the resource id is 0; with arguments but no page key, page 0 is used.
        return inflater.inflate(
                getArguments() != null ?
                        CameraUtils.canUseMediaStoreInsert() ?
                                getLayoutForPage(getArguments().getInt(ARG_PAGE, 0)) :
                                getAltLayoutForPage(getArguments().getInt(ARG_PAGE, 0)) : 0,
                container,
                false);
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            if (getView() != null) {
                final TextView textView = getView().findViewById(R.id.textViewWifi_direct_hotspot_desc);
                if (textView != null) {
                    // The stored network name and password are shown only on API 29 and up with a
                    // non-empty stored name; otherwise fixed placeholder strings fill the same
                    // format.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !AppPreferences.getWifiDirectNetworkName().isEmpty()) {
                        textView.setText(getString(R.string.wifi_direct_hotspot_desc,
                                AppPreferences.getWifiDirectNetworkName(), AppPreferences.getWifiDirectNetworkPass()));
                    } else {
                        textView.setText(getString(R.string.wifi_direct_hotspot_desc,
                                "DIRECT-????????", "????????"));
                    }
                }
            }
        } catch (Throwable error) {
            // Any failure, including a view lookup or formatting error, is recorded rather than
            // thrown, and the text stays as inflated.
            CrashHandler.recordError(error);
        }
    }
}
