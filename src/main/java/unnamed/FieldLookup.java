package unnamed;

/**
 * Throws the exception for a field that could not be found.
 */
public final class FieldLookup {

    /**
     * Builds and throws the missing-field exception.
     *
     * @param capacity        initial capacity of the message builder
     * @param lookupKey       the field that was looked up
     * @param targetName      the target the field was looked up on
     * @param candidateFields the known fields
     * @param throwable       the underlying cause
     */
    public static void throwFieldNotFound(int capacity, Object lookupKey, Object targetName, Object candidateFields, Throwable throwable) {
        // The capacity only presizes the builder; a too-small value grows it and a negative one
        // throws before the intended exception.
        String message = new StringBuilder(capacity)
                .append("Field ")
                .append(lookupKey)
                .append(" for ")
                .append(targetName)
                .append(" not found. Known fields are ")
                .append(candidateFields)
                .toString();
        // Never returns normally; the cause is kept so the original failure stays in the stack
        // trace.
        throw new RuntimeException(message, throwable);
    }
}
