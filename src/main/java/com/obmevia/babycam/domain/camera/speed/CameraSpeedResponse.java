/*
 * Speed-change result wrapping one final CameraSpeedStatus, read through a Lombok getter.
 */
package com.obmevia.babycam.domain.camera.speed;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class CameraSpeedResponse {
    private final CameraSpeedStatus status;
}
