/*
 * Immutable response combining a PLAY/STOP status, a song name and a boolean flag, built via
 * Lombok.
 */
package com.obmevia.babycam.domain.lullaby;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor
public class LullabyResponse {

	private final LullabyStatus status;
	private final String nameSong;

	//should trigger music controls
	private final boolean musicControls;
}
