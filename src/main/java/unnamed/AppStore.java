/*
 * Enumerates four app store identifiers in a fixed declaration order.
 */
package unnamed;

public enum AppStore {
    GOOGLE,
    AMAZON,
    HUAWEI,
    SAMSUNG
}
