/*
 * Adapts a java.util.function.Function to a Commons Collections Transformer: transform hands its
 * input to apply and returns the result unchanged.
 */
package unnamed;

import java.util.function.Function;

import org.apache.commons.collections4.Transformer;

public final class FunctionTransformer implements Transformer {

    public final Function function;

    public FunctionTransformer(Function function) {
        this.function = function;
    }

    @Override
    public final Object transform(Object input) {
        return function.apply(input);
    }
}
