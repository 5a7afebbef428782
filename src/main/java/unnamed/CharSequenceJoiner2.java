/*
 * Joins char sequences with a delimiter; a null delimiter goes to NullThrower.throwNull instead.
 */
package unnamed;

public final class CharSequenceJoiner2 {
    public static String join(CharSequence delimiter, CharSequence[] elements) {
        if (delimiter != null) {
            StringBuilder result = new StringBuilder();
            // Example: delimiter ", " and {"a","b","c"} give "a, b, c"; an empty array gives "",
            // and a null element appends as "null".
            if (elements.length > 0) {
                result.append(elements[0]);
                for (int i = 1; i < elements.length; i++) {
                    result.append(delimiter);
                    result.append(elements[i]);
                }
                return result.toString();
            }
            return result.toString();
        }
        NullThrower.throwNull("delimiter");
        return null;
    }
}
