/*
 * Wraps a Bloom filter BitMapExtractor so it can be passed where an IndexExtractor is expected.
 * processIndices hands the wrapped extractor and predicate to IndexExtractor.e, while asIndexArray
 * and uniqueIndices pass this adapter itself to IndexExtractor.a and IndexExtractor.b.
 */
package unnamed;

import java.util.function.IntPredicate;

import org.apache.commons.collections4.bloomfilter.BitMapExtractor;
import org.apache.commons.collections4.bloomfilter.IndexExtractor;

public final class BitMapIndexExtractor implements IndexExtractor {
    public final BitMapExtractor bitMapExtractor;

    public BitMapIndexExtractor(BitMapExtractor extractor) {
        this.bitMapExtractor = extractor;
    }

    @Override
    public int[] asIndexArray() {
        return IndexExtractor.a(this);
    }

    @Override
    public final boolean processIndices(IntPredicate predicate) {
        return IndexExtractor.e(bitMapExtractor, predicate);
    }

    @Override
    public IndexExtractor uniqueIndices() {
        return IndexExtractor.b(this);
    }
}
