/*
 * Immutable exposure request carrying one int percentage, set through the Lombok builder or
 * constructor.
 */
package com.obmevia.babycam.domain.camera.exposure;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Request to set exposure.
 */
@Builder
@AllArgsConstructor
public class ExposureRequest {

    @Getter
    private final int percentage;

}
