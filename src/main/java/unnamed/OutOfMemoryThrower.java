/*
 * Always throws a new OutOfMemoryError without a message; never returns.
 */
package unnamed;

public final class OutOfMemoryThrower
{
	public static void throwOutOfMemory()
	{
		throw new OutOfMemoryError();
	}
}
