/*
 * Immutable request carrying a single int percentage, built via Lombok.
 */
package com.obmevia.babycam.domain.camera.zoom;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class ZoomRequest {

	private final int percentage;
}
