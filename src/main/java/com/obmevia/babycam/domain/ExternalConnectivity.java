/*
 * Holds an open or closed status for IPv4 and for IPv6, one IPv4 address string, a list of IPv6
 * address strings and a port; fixed after construction, with Lombok builder, getters and toString.
 */
package com.obmevia.babycam.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Builder
@AllArgsConstructor
@Getter
@ToString
public class ExternalConnectivity {
    private DeviceConnectivityStatus ipv4Status;
    private String ipv4;
    private DeviceConnectivityStatus ipv6Status;
    private List<String> ipv6;
    private int port;
}
