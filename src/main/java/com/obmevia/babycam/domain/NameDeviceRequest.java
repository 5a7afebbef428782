/*
 * Immutable request pairing a device manufacturer and model string, created through Lombok builder
 * or constructor.
 */
package com.obmevia.babycam.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@AllArgsConstructor
public class NameDeviceRequest {

    @Getter
    private final String manufacturer;

    @Getter
    private final String model;

}
