package unnamed;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the activities that registered themselves and are not yet destroyed; weak keys, so a
 * missed unregister cannot leak an activity.
 */
public class ActivityTracker {

    /**
     * Synchronized wrapper: add and remove work from any thread, but iterating needs a
     * synchronized(activities) block.
     */
    public static final Set<Activity> activities = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public static void register(Activity activity) {
        activities.add(activity);
    }

    public static void unregister(Activity activity) {
        activities.remove(activity);
    }
}
