/*
 * Immutable response pairing a YES/NO status with a free-text message, built via the Lombok
 * builder.
 */
package com.obmevia.babycam.domain.password;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor
public class PasswordEnabledResponse {


	private final PasswordEnabledStatus status;
	private final String message;
}
