/*
 * Joins CharSequence elements with a delimiter placed only between neighbours, and reports a null
 * delimiter through NullThrower instead of joining.
 */
package unnamed;

import java.util.Iterator;

public final class CharSequenceJoiner {
    public static String join(CharSequence delimiter, Iterable parts) {
        if (delimiter != null) {
            StringBuilder buf = new StringBuilder();
            Iterator elt = parts.iterator();
            // Each pass appends one element and then the delimiter only if another follows, so
            // ["a","b"] with "," gives "a,b"; an empty iterable gives "".
            if (elt.hasNext()) {
                while (true) {
                    buf.append((CharSequence) elt.next());
                    if (!elt.hasNext()) {
                        break;
                    }
                    buf.append(delimiter);
                }
            }
            String str = buf.toString();
            return str;
        }
        NullThrower.throwNull("delimiter");
        return null;
    }
}
