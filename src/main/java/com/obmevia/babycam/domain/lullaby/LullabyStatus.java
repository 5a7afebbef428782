/*
 * Two-valued state carried by LullabyResponse: PLAY or STOP.
 */
package com.obmevia.babycam.domain.lullaby;

public enum LullabyStatus {
	PLAY,
	STOP
}
