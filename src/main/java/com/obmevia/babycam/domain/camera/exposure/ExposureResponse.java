/*
 * Immutable exposure response holding only an ExposureStatus, built through the Lombok builder or
 * constructor.
 */
package com.obmevia.babycam.domain.camera.exposure;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Response to set exposure.
 */
@Builder
@AllArgsConstructor
public class ExposureResponse {

    @Getter
    private final ExposureStatus status;

}
