/*
 * Two-valued outcome carried by ClientOnlineResponse: OK or KO.
 */
package com.obmevia.babycam.domain.client;

public enum ClientOnlineStatus {
	OK,
	KO
}
