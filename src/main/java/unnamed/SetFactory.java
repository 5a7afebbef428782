/*
 * Wraps one item in an array and passes it to SetUtils2.toUnmodifiableSet.
 */
package unnamed;

import java.util.Set;

public final class SetFactory {
	public static Set singletonSet(Object item1) {
		return SetUtils2.toUnmodifiableSet(new Object[]{item1});
	}
}
