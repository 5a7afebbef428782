/*
 * Mutable pair of ints, both fields starting at zero.
 */
package unnamed;

public class IntPair {
    public int first = 0;
    public int second = 0;
}
