/*
 * Builds a JobInfo.TriggerContentUri from a content URI and its flags.
 */
package unnamed;

import android.app.job.JobInfo;
import android.net.Uri;

public final class TriggerFactory {
    public static JobInfo.TriggerContentUri create(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }
}
