/*
 * A Transformer that runs CollectionUtils.b with the stored Equator on each input; apply is routed
 * through TransformerDefaults with this instance.
 */
package unnamed;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Equator;
import org.apache.commons.collections4.Transformer;

public final class EquatorTransformer implements Transformer {

    public final Equator object;

    public EquatorTransformer(Equator obj) {
        this.object = obj;
    }

    @Override
    public Object apply(Object obj) {
        return TransformerDefaults.apply(this, obj);
    }

    @Override
    public final Object transform(Object obj) {
        return CollectionUtils.b(this.object, obj);
    }
}
