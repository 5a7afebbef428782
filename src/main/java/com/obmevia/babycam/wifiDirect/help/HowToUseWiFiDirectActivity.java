/*
 * Help screen that pages through TabPagerAdapter2's pages in a ViewPager2 with a dot-style
 * TabLayout. The page-change callback keeps the previous, next and done buttons in step with the
 * current page. Back and done both only finish the activity. Any error while creating the screen
 * is recorded, reported in a dialog, and the screen closes.
 */
package com.obmevia.babycam.wifiDirect.help;

import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.viewpager2.widget.ViewPager2;

import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import unnamed.CrashHandler;
import unnamed.TabPagerAdapter2;

/**
 * Wi-Fi Direct help opened from the Wi-Fi Direct screen: its pages with previous, next and done
 * buttons. Back and done return to the Wi-Fi Direct screen underneath.
 */
public class HowToUseWiFiDirectActivity extends CustomActivity {

    /**
     * Found in onCreate after setContentView; setupPager and the button methods use these views,
     * so they must not run before onCreate.
     */
    public ViewPager2 pager;
    public View previousButton;
    public View nextButton;
    public View doneButton;
    public TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Back always finishes this screen instead of moving to the previous page.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    finish();
                }
            });

            setContentView(R.layout.activity_how_to_use);

            pager = findViewById(R.id.viewPager);
            tabLayout = findViewById(R.id.tabLayout);
            previousButton = findViewById(R.id.previousButton);
            nextButton = findViewById(R.id.nextButton);
            doneButton = findViewById(R.id.doneButton);

            // Must follow the findViewById calls, because it uses the pager, tabs and buttons.
            setupPager();
        } catch (Throwable ex) {
            // If the layout or pager cannot be set up, the user sees the error dialog and the help
            // screen closes instead of staying half built.
            CrashHandler.recordError(ex);
            showErrorDialog();
            finish();
        }
    }

    public void done(View view) {
        finish();
    }

    /**
     * Does nothing when there is no adapter or when the last page is showing; with 3 pages, index
     * 2 stays at 2.
     */
    public void nextPage(View view) {
        int index = pager.getCurrentItem();
        if (pager.getAdapter() != null && index < pager.getAdapter().getItemCount() - 1) {
            pager.setCurrentItem(index + 1);
        }
    }

    /**
     * Stops at the first page; index 0 stays at 0.
     */
    public void previousPage(View view) {
        int index = pager.getCurrentItem();
        if (index > 0) {
            pager.setCurrentItem(index - 1);
        }
    }

    public final void setupPager() {

        final TabPagerAdapter2 adapter = new TabPagerAdapter2(this);
        pager.setAdapter(adapter);

        // The configuration callback leaves each tab empty, so the tabs only mark the pages and
        // follow the pager.
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> {}).attach();

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateButtonVisibility(position, adapter.getItemCount());
            }
        });

        // Sets the buttons for the first page straight away instead of waiting for a page change.
        updateButtonVisibility(0, adapter.getItemCount());
    }

    // The done button replaces the next button on the last page
    public final void updateButtonVisibility(int position, int count) {
        // With 3 pages, page 0 hides previous and shows next; page 2 shows previous, hides next
        // and shows done. With 1 page, previous and next are hidden and done is shown.
        previousButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        nextButton.setVisibility(position == count - 1 ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(position == count - 1 ? View.VISIBLE : View.GONE);
    }
}
