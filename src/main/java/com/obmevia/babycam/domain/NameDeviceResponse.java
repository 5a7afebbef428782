/*
 * Immutable response carrying one device name string, built through Lombok.
 */
package com.obmevia.babycam.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@AllArgsConstructor
public class NameDeviceResponse {

    @Getter
    private final String deviceName;

}
