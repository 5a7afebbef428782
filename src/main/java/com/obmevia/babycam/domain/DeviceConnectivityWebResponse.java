/*
 * Carries the same three fields as the request type, but can be changed through Lombok setters and
 * has no generated toString.
 */
package com.obmevia.babycam.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@AllArgsConstructor
@Getter
@Setter
public class DeviceConnectivityWebResponse {
    private InternalConnectivity internal;
    private ExternalConnectivity external;

    private String cloudConnectionUrl;
}
