/*
 * Help screen that shows tutorial pages in a swipeable pager with tab indicators and previous,
 * next and done buttons. onCreate consumes the first-run flag, binds the views, then calls
 * setupPager, which passes that flag to the adapter and keeps button visibility in step with the
 * selected page. The other View-taking methods move between pages, leave for MainActivity, or
 * delegate to helpers for videos, the store listing and feedback email.
 */
package com.obmevia.babycam.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.viewpager2.widget.ViewPager2;

import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.CrashHandler;
import unnamed.DialogUtils2;
import unnamed.MediaFiles;
import unnamed.TabPagerAdapter;

public class HowToUseActivity extends CustomActivity {

    public ViewPager2 pager;
    public View previousButton;
    public View nextButton;
    public View doneButton;
    public TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Back press goes to MainActivity instead of the default behaviour, and the callback
            // is tied to this activity's lifecycle.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    openMainActivity();
                }
            });
            
            // Read the flag before clearing it so this visit still builds the first-run pages
            // while later launches see false.
            boolean isFirstRun = AppPreferences.isFirstRun();

            if (isFirstRun)
                AppPreferences.clearFirstRun();

            setContentView(R.layout.activity_how_to_use);

            pager = findViewById(R.id.viewPager);
            tabLayout = findViewById(R.id.tabLayout);
            previousButton = findViewById(R.id.previousButton);
            nextButton = findViewById(R.id.nextButton);
            doneButton = findViewById(R.id.doneButton);

            // Must follow the findViewById calls, since setupPager and updateButtonVisibility
            // dereference these fields.
            setupPager(isFirstRun);
        }
        catch (Throwable ex){
            showToast("The app may not have been installed correctly.\n\n" +
                    "Please install the original app from the Google Play Store.\n\n" +
                    "If you have downloaded it from Google Play Store and you are seeing this message, please contact us by email at support@mail.example");
            CrashHandler.recordError(ex);
            startActivityWithTransition(MainActivity.class);
        }
    }

    public void done(View view) {

        Intent intent = new Intent(this, MainActivity.class);
        // Finishing first removes this screen from the back stack, so back from MainActivity does
        // not return here.
        finish();
        startActivity(intent);
        
    }

    public void nextPage(View view) {
        int index = pager.getCurrentItem();
        // The null check covers a pager without an adapter; with 5 pages, index 4 fails the bound
        // and nothing moves.
        if (pager.getAdapter() != null && index < pager.getAdapter().getItemCount() - 1) {
            pager.setCurrentItem(index + 1);
        }
    }

    public void openMainActivity() {
        startActivityWithTransition(MainActivity.class);
    }

    public void openPlayStoreBabyCam(View view) {
        DialogUtils2.openPlayStore(this, "com.obmevia.babycam");
    }


    public void openVideo(View view){
        MediaFiles.openBabyCamDemoVideo(this);
    }

    public void openVideoBabyCamChromecast(View view){
        MediaFiles.openChromecastVideo(this);
    }

    public void openVideoOpenPortsManually(View view){
        MediaFiles.openOpenPortsVideo(this);
    }

    public void openVideoUPnP(View view){
        MediaFiles.openUpnpVideo(this);
    }

    public void openVideoWiFiDirect(View view){
        MediaFiles.openWifiDirectVideo(this);
    }
    public void openVideoBabyCamWeb(View view){
        MediaFiles.openWebVideo(this);
    }

    public void previousPage(View view) {
        int index = pager.getCurrentItem();
        if (index > 0) {
            pager.setCurrentItem(index - 1);
        }
    }

    public void sendEmail(View view) {
        AppUtils.sendFeedbackEmail(this);
    }

    public final void setupPager(boolean isFirstRun) {

        final TabPagerAdapter adapter = new TabPagerAdapter(this, isFirstRun);
        pager.setAdapter(adapter);

        // The empty tab configurator gives tabs no text or icon, only a position per page.
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> {}).attach();

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateButtonVisibility(position, adapter.getItemCount());
            }
        });

        // Set buttons for the starting page directly rather than waiting for a page-selected
        // event.
        updateButtonVisibility(0, adapter.getItemCount());
    }

    // The done button replaces the next button on the last page
    public final void updateButtonVisibility(int position, int count) {
        // With 3 pages, position 0 hides previous, and position 2 hides next and shows done; with
        // 1 page, previous and next are both hidden.
        previousButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        nextButton.setVisibility(position == count - 1 ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(position == count - 1 ? View.VISIBLE : View.GONE);
    }
}
