package unnamed;

import org.apache.commons.collections4.Factory;

public final class FactoryCalls {

    /**
     * Calls create on the given Factory.
     * 
     * @param factory
     *            the factory to call
     */
    public static Object create(final Factory factory) {
        // A null factory throws NullPointerException; the result is returned as is.
        return factory.create();
    }
}
