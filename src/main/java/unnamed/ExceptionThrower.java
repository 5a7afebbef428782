/*
 * Provides fail, which always throws a RuntimeException carrying the given message.
 */
package unnamed;

public final class ExceptionThrower {

	public static void fail(String message) {
		throw new RuntimeException(message);
	}
}
