/*
 * Throws CLParsingException with the position appended to the message, for example "bad token at "
 * and 7 give "bad token at 7".
 */
package unnamed;

import androidx.constraintlayout.core.parser.CLElement;
import androidx.constraintlayout.core.parser.CLParsingException;

public final class ParsingExceptions {
    public static void throwParsingError(String message, int position, CLElement container) throws CLParsingException {
        throw new CLParsingException(new StringBuilder(message).append(position).toString(), container);
    }
}
