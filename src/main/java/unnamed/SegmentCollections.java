package unnamed;

import com.applovin.mediation.MaxSegmentCollection;

/**
 * Factory helper for {@link MaxSegmentCollection} builders.
 */
public final class SegmentCollections {

    /**
     * Returns a new builder backed by the default implementation.
     */
    public static MaxSegmentCollection.Builder createBuilder() {
        return MaxSegmentCollection.builder();
    }
}
