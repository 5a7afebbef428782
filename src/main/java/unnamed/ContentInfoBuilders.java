/*
 * Wraps an existing ContentInfo in a new ContentInfo.Builder for modification.
 */
package unnamed;

import android.view.ContentInfo;

public final class ContentInfoBuilders {
    public static ContentInfo.Builder newBuilder(ContentInfo contentInfo) {
        return new ContentInfo.Builder(contentInfo);
    }
}
