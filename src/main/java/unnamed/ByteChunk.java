/*
 * Immutable pair of a byte array and a length, with equality, hashing and string form derived from
 * those two components; equals and hashCode both run through the same two fields.
 */
package unnamed;

import java.util.Objects;

public final class ByteChunk {

    // Data and length.
    public final byte[] data;
    public final int length;


    // CONSTRUCTOR.
    public ByteChunk(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }


    // GETTERS.
    public byte[] getData() {
        return data;
    }


    public int getLength() {
        return length;
    }


    // IS SAME DATA.
    public final boolean isSameData(Object other) {
        // Null and any other type are unequal.
        if (!(other instanceof ByteChunk)) {
            return false;
        }
        ByteChunk obj = (ByteChunk)other;
        if (length != obj.length) {
            return false;
        }
        // Objects.equals on arrays compares references, so two chunks holding equal bytes in
        // different arrays are unequal.
        return Objects.equals(data, obj.data);
    }


    // COMPONENTS.
    public final Object[] components() {
        Object[] components = new Object[2];
        // Order is array then boxed length, matching the two labels passed to ObjectFormatter in
        // toString.
        components[0] = data;
        components[1] = length;
        return components;
    }


    // EQUALS.
    @Override
    public final boolean equals(Object other) {
        return isSameData(other);
    }


    // HASH CODE.
    @Override
    public final int hashCode() {
        // Combines the length and the array in that order through HashCombiner.
        return HashCombiner.combineHash(length, data);
    }


    // TO STRING.
    @Override
    public final String toString() {
        Object[] data = components();
        return ObjectFormatter.toDebugString(data,
                ByteChunk.class,
                "a;b");
    }
}
