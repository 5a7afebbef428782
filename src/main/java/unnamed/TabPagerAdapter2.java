/*
 * A ViewPager2 adapter with a fixed five pages; for each position 0 to 4 it asks
 * HowToUseWiFiDirectFragmentFactory.newInstance for the page fragment, while FragmentStateAdapter
 * keeps those fragments' lifecycle and saved state.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.obmevia.babycam.wifiDirect.help.HowToUseWiFiDirectFragmentFactory;

public class TabPagerAdapter2 extends FragmentStateAdapter {

    public TabPagerAdapter2(androidx.fragment.app.FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    @NonNull
    public androidx.fragment.app.Fragment createFragment(int position) {
        return HowToUseWiFiDirectFragmentFactory.newInstance(position);
    }

    @Override
    public int getItemCount() {
        return 5;
    }
}
