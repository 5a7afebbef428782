/*
 * Always throws IndexOutOfBoundsException carrying the given message; never returns.
 */
package unnamed;

public final class IndexOutOfBoundsThrower
{
	public static void throwIndexOutOfBounds(String message)
	{
		throw new IndexOutOfBoundsException(message);
	}
}
