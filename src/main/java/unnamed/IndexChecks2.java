/*
 * Always throws IndexOutOfBoundsException naming the index; capacity only sizes the StringBuilder
 * for the message and is never compared.
 */
package unnamed;

public final class IndexChecks2 {

    public static void checkNonNegativeIndex(int capacity, int index) {
        throw new IndexOutOfBoundsException(
                new StringBuilder(capacity).append("Beginning index: ").append(index).append(" < 0").toString());
    }

}
