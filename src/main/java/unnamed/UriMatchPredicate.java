/*
 * Wraps a UriMatcher as an androidx Predicate: test holds when the matcher returns anything but
 * UriMatcher.NO_MATCH for the Uri.
 */
package unnamed;

import android.content.UriMatcher;
import android.net.Uri;

import androidx.core.content.UriMatcherCompat;
import androidx.core.util.Predicate;

public final class UriMatchPredicate implements Predicate<Uri> {

    public final UriMatcher uriMatcher;

    public UriMatchPredicate(UriMatcher uriMatcher) {
        this.uriMatcher = uriMatcher;
    }

    @Override
    public final boolean test(Uri uri) {
        return UriMatcherCompat.asPredicate(uriMatcher).test(uri);
    }

}
