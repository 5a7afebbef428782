/*
 * Two quality-change outcomes, OK and KO, carried by CameraQualityResponse.
 */
package com.obmevia.babycam.domain.camera.quality;

public enum CameraQualityStatus {
    OK,
    KO;
}
