/*
 * Throws NumberFormatException whose message is the description followed by the given value.
 */
package unnamed;

public final class NumberFormatThrower {
	public static void throwNumberFormat(String stateDescription, Object invalidState) {
		throw new NumberFormatException(stateDescription + invalidState);
	}
}
