/*
 * Two-valued outcome carried by ClientOfflineResponse: OK or KO.
 */
package com.obmevia.babycam.domain.client;

public enum ClientOfflineStatus {
	OK,
	KO
}
