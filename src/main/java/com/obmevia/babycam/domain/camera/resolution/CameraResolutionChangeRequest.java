/*
 * Resolution-change request with int width and height and a force flag; any field the builder
 * leaves unset stays 0 or false.
 */
package com.obmevia.babycam.domain.camera.resolution;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class CameraResolutionChangeRequest {
    private final int width;
    private final int height;
    private final boolean forceChangeResolution;
}
