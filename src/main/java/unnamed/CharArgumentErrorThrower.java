/*
 * Always throws IllegalArgumentException. The message joins the four values and then number as a
 * character; for example, 65 is appended as A.
 */
package unnamed;

public final class CharArgumentErrorThrower {
    public static void throwIllegalArgumentWithChar(final String bindingName, final Object packageName, final Object user, final Object admin, final int number) {
        throw new IllegalArgumentException(new StringBuilder(bindingName).append(packageName).append(user).append(admin).append((char) number).toString());
    }
}
