package unnamed;

import com.applovin.impl.mediation.MaxSegmentCollectionImpl;
import com.applovin.mediation.MaxSegmentCollection;

/**
 * Factory helper for {@link MaxSegmentCollection} builders.
 */
public final class SegmentCollections {

    /**
     * Returns a new builder backed by the default implementation.
     */
    public static MaxSegmentCollection.Builder createBuilder() {
        // Uses AppLovin's implementation class directly rather than a public factory.
        return new MaxSegmentCollectionImpl.BuilderImpl();
    }
}
