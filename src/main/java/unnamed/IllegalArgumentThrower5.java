/*
 * Throws IllegalArgumentException whose message is the text followed by the value.
 */
package unnamed;

public final class IllegalArgumentThrower5
{
	public static void throwIllegalArgument(String message, Object value)
	{
		throw new IllegalArgumentException(new StringBuilder(message)
				.append(value)
				.toString());
	}
}
