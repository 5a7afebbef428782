/*
 * Each test builds a help activity with Robolectric and steps its pager forward one page at a time
 * through the activity's own button handlers, checking the current item and that the page's
 * fragment exists at every step; the first test also checks the done button on each page, then
 * steps back once and follows the video and done handlers.
 */
package com.obmevia.babycam.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.obmevia.babycam.wifiDirect.help.HowToUseWiFiDirectActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The help screens page through their tabs with the next and previous buttons; the done button
 * shows only on the last page; a page's video link opens the video's web address.
 */
@RunWith(RobolectricTestRunner.class)
public class HowToUsePagingTest {

    @Test
    public void howToUsePagesThroughEveryPage() {
        HowToUseActivity activity = Robolectric.buildActivity(HowToUseActivity.class).setup().get();
        int count = activity.pager.getAdapter().getItemCount();
        assertEquals(activity.tabLayout.getTabCount(), count);
        for (int page = 0; page < count; page++) {
            // Idling the main looper for 100 ms lets the pager settle on the page and attach its
            // fragment before the checks read them.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(page, activity.pager.getCurrentItem());
            assertEquals(page == count - 1 ? View.VISIBLE : View.GONE, activity.doneButton.getVisibility());
            // FragmentStateAdapter tags each fragment "f" plus its item id, so this lookup only
            // succeeds once the page's fragment has been added.
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("f" + activity.pager.getAdapter().getItemId(page)));
            activity.nextPage(activity.nextButton);
        }
        // The loop's last nextPage ran on the final page and must leave the pager there, since one
        // step back is expected at count - 2; with 4 pages that is index 2.
        activity.previousPage(activity.previousButton);
        assertEquals(count - 2, activity.pager.getCurrentItem());
        activity.openVideo(null);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The expected address is built from the same remote config value, so the check holds
        // whatever that value is.
        assertEquals("https://www.youtube.com/watch?v=" + unnamed.RemoteConfigHelper.getVideoBabyCamDemo(), video.getDataString());
        activity.done(activity.doneButton);
        assertEquals(com.obmevia.babycam.MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiDirectHelpPagesThroughEveryPage() {
        HowToUseWiFiDirectActivity activity = Robolectric.buildActivity(HowToUseWiFiDirectActivity.class).setup().get();
        int count = activity.pager.getAdapter().getItemCount();
        // With five pages the loop visits items 0 to 4 and ends on the last one.
        assertEquals(5, count);
        for (int page = 0; page < count; page++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(page, activity.pager.getCurrentItem());
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("f" + activity.pager.getAdapter().getItemId(page)));
            activity.nextPage(activity.nextButton);
        }
        assertEquals(View.VISIBLE, activity.doneButton.getVisibility());
    }
}
