/*
 * Immutable request carrying a single IP string, built via Lombok.
 */
package com.obmevia.babycam.domain.client;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class ClientOfflineRequest {

	private final String ip;
}
