package unnamed;

import org.apache.commons.collections4.MultiValuedMap;

/**
 * Inversion of a {@link MultiValuedMap} is not supported; always throws
 * {@link UnsupportedOperationException}.
 */
public final class MapInversionGuard {

    /**
     * Always throws; the message names the map's runtime class.
     */
    public static MultiValuedMap invert(MultiValuedMap map) {
        throw new UnsupportedOperationException(String.valueOf(map.getClass()) + ".inverted()");
    }
}
