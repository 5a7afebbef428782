package unnamed;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.obmevia.babycam.help.HowToUseFragmentFactory;

/**
 * Supplies ViewPager2 pages whose fragments come from HowToUseFragmentFactory, keyed by position
 * and the short-mode flag.
 */
public class TabPagerAdapter extends FragmentStateAdapter {
    public final boolean shortMode;

    public TabPagerAdapter(@NonNull FragmentActivity fragmentActivity, boolean shortMode) {
        super(fragmentActivity);
        this.shortMode = shortMode;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return HowToUseFragmentFactory.create(position, shortMode);
    }

    @Override
    public int getItemCount() {
        // Short mode has 5 pages and full mode 8, so createFragment receives positions 0 to 4 or 0
        // to 7.
        return shortMode ? 5 : 8;
    }
}
