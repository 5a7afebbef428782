/*
 * Status values for a premium response, where OK is the only constant.
 */
package com.obmevia.babycam.domain.premium;

public enum PremiumStatus {
    OK
}
