/*
 * Two resolution-change outcomes, OK and KO, reported through CameraResolutionChangeResponse.
 */
package com.obmevia.babycam.domain.camera.resolution;

public enum CameraResolutionChangeStatus {
    OK,
    KO;
}
