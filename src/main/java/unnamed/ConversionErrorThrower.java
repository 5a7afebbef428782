/*
 * Always throws IllegalArgumentException with the message "<obj> to <obj2> unknown", where a null
 * argument appears as "null".
 */
package unnamed;

public final class ConversionErrorThrower {
    public static void throwUnknownConversion(Object obj, Object obj2) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(obj).append(" to ").append(obj2).append(" unknown");
        throw new IllegalArgumentException(stringBuilder.toString());
    }
}
