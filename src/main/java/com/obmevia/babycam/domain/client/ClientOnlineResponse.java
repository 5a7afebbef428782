/*
 * Immutable response wrapping one ClientOnlineStatus, built via the Lombok builder or constructor.
 */
package com.obmevia.babycam.domain.client;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class ClientOnlineResponse {

	private final ClientOnlineStatus status;
}
