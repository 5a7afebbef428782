/*
 * Adapts an Equator to the Transformer interface: each input is passed, together with the equator
 * given at construction, to CollectionUtils.c, whose result is returned.
 */
package unnamed;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Equator;
import org.apache.commons.collections4.Transformer;

public final class EquatorTransformer2<E> implements Transformer<E, Object> {
    public final Equator<E> equator;

    public EquatorTransformer2(final Equator<E> equator) {
        this.equator = equator;
    }

    @Override
    public final Object transform(final E input) {
        return CollectionUtils.c(equator, input);
    }

}
