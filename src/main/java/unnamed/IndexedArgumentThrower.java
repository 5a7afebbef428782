/*
 * Throws IllegalArgumentException whose text combines the quoted argument, the parameter index,
 * the error index and the full message; prefixIndex only sets the builder's starting capacity.
 */
package unnamed;

public final class IndexedArgumentThrower {
    public static void throwIndexedArgument(int prefixIndex, Object quotedArg, int parameterIndex, int errorIndex, Object fullMessage) {
        StringBuilder message = new StringBuilder(prefixIndex);
        throw new IllegalArgumentException(message.append(quotedArg).append((char) parameterIndex).append((Object) "' with value ").append(parameterIndex).append((Object) " at index ").append(errorIndex).append((Object) " in '").append(fullMessage).append((Object) "'").toString());
    }
}
