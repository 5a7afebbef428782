/*
 * Finds browsers that can host Custom Tabs and opens a URL in one. queryCustomTabBrowsers lists
 * activities that handle browsable http VIEW intents and keeps those whose package also exposes
 * the Custom Tabs service. openCustomTab uses that list only as a go/no-go check before launching
 * a Custom Tab with a tinted toolbar.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.ArrayList;
import java.util.List;

public class CustomTabsHelper {
    /**
     * Toolbar colors picked by openCustomTab according to ScreenUtils.isDarkMode; each must be a
     * string that Color.parseColor accepts.
     */
    public static final String TOOLBAR_DARK_COLOR = "#16202A";
    public static final String TOOLBAR_LIGHT_COLOR = "#5687C1";

    public static ArrayList<ResolveInfo> queryCustomTabBrowsers(Context context) {
        PackageManager manager = context.getPackageManager();
        //get all apps that can handle VIEW intents
        List<ResolveInfo> resolveInfos = manager.queryIntentActivities(new Intent()
                .setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.fromParts("http", "", null)), 0);
        ArrayList<ResolveInfo> packages = new ArrayList<>();

        for(ResolveInfo info : resolveInfos) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);

            // A browser is kept only if its own package resolves the Custom Tabs service action;
            // the rest are dropped.
            if(manager.resolveService(serviceIntent, 0) != null) {
                packages.add(info);
            }
        }

        return packages;
    }

    public static boolean openCustomTab(Activity activity, String url) {
        try {
            ArrayList<ResolveInfo> packages = queryCustomTabBrowsers(activity);
            // With no capable browser nothing is launched and false is returned, just as when any
            // Throwable is caught below.
            if(!packages.isEmpty()) {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().
                        setToolbarColor(Color.parseColor(ScreenUtils.isDarkMode()
                                ? TOOLBAR_DARK_COLOR : TOOLBAR_LIGHT_COLOR)).build();
                customTabsIntent.launchUrl(activity, Uri.parse(url));
                return true;
            }
        } catch(Throwable t) {
            CrashHandler.recordError(t);
        }
        return false;
    }
}
