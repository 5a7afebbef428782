/*
 * Quality-change request pairing a uuid string with an int level, both fixed once built.
 */
package com.obmevia.babycam.domain.camera.quality;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class CameraQualityRequest {
    private final String uuid;
    private final int level;
}
