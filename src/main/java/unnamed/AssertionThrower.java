/*
 * Throws an AssertionError whose message is the prefix followed by the string forms of the three
 * arguments.
 */
package unnamed;

public final class AssertionThrower {
    public static void throwAssertion(String prefix, Object arg1, Object arg2, Object arg3) {
        StringBuilder message = new StringBuilder(prefix);
        throw new AssertionError(message.append(arg1).append(arg2).append(arg3).toString());
    }
}
