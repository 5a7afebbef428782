/*
 * Speed-change request with the same shape as CameraQualityRequest: a uuid string and an int
 * level.
 */
package com.obmevia.babycam.domain.camera.speed;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class CameraSpeedRequest {
    private final String uuid;
    private final int level;
}
