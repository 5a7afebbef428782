/*
 * Builds an IllegalStateException message by concatenating a starting string with four values in
 * order, then throws it.
 */
package unnamed;

public final class IllegalStateFormatter {

    public static void throwIllegalState(String isValidBinaryName, Object obj, Object methodType, Object compactRepresentation, Object methodName) {
        String formattedString = isValidBinaryName;
        StringBuilder sb = new StringBuilder(formattedString);
        // Each value is appended in string form, so a null argument shows as the text null.
        sb.append(obj).append(methodType).append(compactRepresentation).append(methodName);
        throw new IllegalStateException(sb.toString());
    }
}
