/*
 * Two static helpers that throw IllegalStateException with a message formed by appending the
 * second argument to the first.
 */
package unnamed;

public final class IllegalStateThrower {
	public static void throwIllegalState(String stateDescription, Object invalidState) {
		throw new IllegalStateException(stateDescription + invalidState);
	}

	public static void throwIllegalState(final String what, final int id) {
		throw new IllegalStateException(new StringBuilder(what).append(id).toString());
	}
}
