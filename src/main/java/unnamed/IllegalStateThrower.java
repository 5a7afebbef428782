package unnamed;

public final class IllegalStateThrower {
	/**
	 * Always throws; the message is the description followed by the value.
	 */
	public static void throwIllegalState(String stateDescription, Object invalidState) {
		throw new IllegalStateException(stateDescription + invalidState);
	}
}
