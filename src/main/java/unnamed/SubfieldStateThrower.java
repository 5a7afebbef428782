/*
 * Throws IllegalStateException naming the field index and the source's toString; a null source
 * throws NullPointerException instead.
 */
package unnamed;

public final class SubfieldStateThrower {
    public static void throwSubfieldNull(Object source, int fieldIndex) {
        String message = "Source subfield " + fieldIndex + " is present but null: " + source.toString();
        throw new IllegalStateException(message);
    }
}
