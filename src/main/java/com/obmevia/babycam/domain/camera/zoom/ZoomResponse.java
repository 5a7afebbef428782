/*
 * Immutable response wrapping one ZoomStatus value, built via the Lombok builder.
 */
package com.obmevia.babycam.domain.camera.zoom;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class ZoomResponse {

	private final ZoomStatus status;
}
