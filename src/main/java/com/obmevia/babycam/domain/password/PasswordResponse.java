/*
 * Immutable response pairing an OK/KO status with a message string, built via Lombok.
 */
package com.obmevia.babycam.domain.password;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor
public class PasswordResponse {

	private final PasswordStatus status;
	private final String message;
}
