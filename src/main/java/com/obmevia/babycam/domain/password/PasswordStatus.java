/*
 * Two-valued outcome carried by PasswordResponse: OK or KO.
 */
package com.obmevia.babycam.domain.password;

public enum PasswordStatus {
	OK, KO
}
