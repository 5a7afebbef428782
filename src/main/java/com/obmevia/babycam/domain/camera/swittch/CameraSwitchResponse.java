/*
 * Immutable holder of a list of resolution strings and an error text, built via the Lombok
 * builder.
 */
package com.obmevia.babycam.domain.camera.swittch;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor
public class CameraSwitchResponse {

	private final List<String> resolutions;
	private final String error;
}
