/*
 * Quality-change result wrapping one CameraQualityStatus, immutable after construction.
 */
package com.obmevia.babycam.domain.camera.quality;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class CameraQualityResponse {
    private final CameraQualityStatus status;
}
