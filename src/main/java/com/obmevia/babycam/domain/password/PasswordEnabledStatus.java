/*
 * Two-valued answer carried by PasswordEnabledResponse: YES or NO.
 */
package com.obmevia.babycam.domain.password;

public enum PasswordEnabledStatus {
	YES, NO
}
