/*
 * Immutable camera on/off response pairing a CameraOnOffStatus with a message string. Lombok
 * generates the builder, constructor and getters.
 */
package com.obmevia.babycam.domain.camera.onoff;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Response to turn on/off the camera.
 */
@Builder
@AllArgsConstructor
public class CameraOnOffResponse {

    @Getter
    private final CameraOnOffStatus status;
    @Getter
    private final String message;

}
