/*
 * Immutable payload holding internal and external connectivity plus a cloud connection URL; Lombok
 * generates builder, getters and toString.
 */
package com.obmevia.babycam.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@ToString
@AllArgsConstructor
public class DeviceConnectivityWebRequest {
    private InternalConnectivity internal;
    private ExternalConnectivity external;
    private String cloudConnectionUrl;
}
