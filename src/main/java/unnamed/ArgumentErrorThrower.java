package unnamed;

public final class ArgumentErrorThrower {
    public static void throwIllegalArgumentAt(String prefix, int value, Object suffix) {
        // Message joins prefix, number and suffix, e.g. "size ", 0, " invalid".
        throw new IllegalArgumentException(new StringBuilder().append(prefix).append(value).append(suffix).toString());
    }
}
