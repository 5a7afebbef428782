/*
 * Runs the given commons-collections Closure once on the input value.
 */
package unnamed;

import org.apache.commons.collections4.Closure;

public final class ClosureHelper {
    public static void executeClosure(Closure closure, Object input) {
        closure.execute(input);
    }
}
