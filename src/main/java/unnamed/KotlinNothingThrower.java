/*
 * Each call throws a new KotlinNothingValueException; the method never returns normally.
 */
package unnamed;

import kotlin.KotlinNothingValueException;

/**
 * Throws a KotlinNothingValueException.
 */
public final class KotlinNothingThrower {

    public static void throwKotlinNothing() {
        throw new KotlinNothingValueException();
    }
}
