/*
 * Static forwarders that feed one value, array, buffer or string into a Guava Hasher and return it
 * as a PrimitiveSink so calls can be chained; each method is a single Hasher call with its
 * arguments unchanged.
 */
package unnamed;

import com.google.common.hash.Hasher;
import com.google.common.hash.PrimitiveSink;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class HasherSinks {
    public static PrimitiveSink putBoolean(Hasher hasher, boolean value) {
        return hasher.putBoolean(value);
    }

    public static PrimitiveSink putByte(Hasher hasher, byte value) {
        return hasher.putByte(value);
    }

    public static PrimitiveSink putByteBuffer(Hasher hasher, ByteBuffer buffer) {
        // Guava consumes the buffer's remaining bytes, leaving its position at its limit.
        return hasher.putBytes(buffer);
    }

    public static PrimitiveSink putByteArray(Hasher hasher, byte[] data) {
        return hasher.putBytes(data);
    }

    public static PrimitiveSink putByteArrayRange(Hasher hasher, byte[] data, int offset, int length) {
        // Hashes data from offset for length bytes; Guava rejects ranges falling outside the
        // array.
        return hasher.putBytes(data, offset, length);
    }

    public static PrimitiveSink putChar(Hasher hasher, char value) {
        return hasher.putChar(value);
    }

    public static PrimitiveSink putDouble(Hasher hasher, double value) {
        // Guava hashes the raw long bits of the double.
        return hasher.putDouble(value);
    }

    public static PrimitiveSink putFloat(Hasher hasher, float value) {
        return hasher.putFloat(value);
    }

    public static PrimitiveSink putInt(Hasher hasher, int value) {
        return hasher.putInt(value);
    }

    public static PrimitiveSink putLong(Hasher hasher, long value) {
        return hasher.putLong(value);
    }

    public static PrimitiveSink putShort(Hasher hasher, short value) {
        return hasher.putShort(value);
    }

    public static PrimitiveSink putString(Hasher hasher, CharSequence sequence, Charset charset) {
        // Encodes the text with the charset before hashing, so the result differs from
        // putUnencodedChars, which hashes each char directly.
        return hasher.putString(sequence, charset);
    }

    public static PrimitiveSink putUnencodedChars(Hasher hasher, CharSequence sequence) {
        return hasher.putUnencodedChars(sequence);
    }
}
