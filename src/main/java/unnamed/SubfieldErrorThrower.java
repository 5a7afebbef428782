/*
 * Always throws IllegalStateException. position only sizes the builder, so 0, 2, "x" gives Source
 * subfield 2 is present but null: x.
 */
package unnamed;

public final class SubfieldErrorThrower {

    public static void throwNullSubfield(final int position, final int targetIndex, final Object value) {
        String message = new StringBuilder(position).append((Object) "Source subfield ").append(
                        targetIndex)
                .append((Object) " is present but null: ").append(value).toString();
        throw new IllegalStateException(message);
    }
}
