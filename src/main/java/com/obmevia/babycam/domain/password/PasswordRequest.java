/*
 * Immutable request carrying a single password string, built via Lombok.
 */
package com.obmevia.babycam.domain.password;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor
public class PasswordRequest {

	private final String password;
}
