/*
 * Resolution-change result holding one final CameraResolutionChangeStatus, set at construction.
 */
package com.obmevia.babycam.domain.camera.resolution;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class CameraResolutionChangeResponse {
    private final CameraResolutionChangeStatus status;
}
