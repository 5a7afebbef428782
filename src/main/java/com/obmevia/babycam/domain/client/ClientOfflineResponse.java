/*
 * Immutable response wrapping a single ClientOfflineStatus, built via the Lombok builder or
 * constructor.
 */
package com.obmevia.babycam.domain.client;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class ClientOfflineResponse {

	private final ClientOfflineStatus status;
}
