/*
 * Immutable request of IP, device name and client UUID strings; the generated constructor takes
 * its arguments in field declaration order.
 */
package com.obmevia.babycam.domain.client;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class ClientOnlineRequest {

	private final String ip;
	private final String deviceName;
	private final String uuidClient;

}
