/*
 * Appends the value to the caller's builder, then throws IllegalStateException with it.
 */
package unnamed;

public final class IllegalStateThrower5
{
	public static void throwIllegalState(StringBuilder builder, Object value)
	{
		throw new IllegalStateException(builder.append(value)
				.toString());
	}
}
