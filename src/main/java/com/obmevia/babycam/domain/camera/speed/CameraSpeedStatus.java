/*
 * Two speed-change outcomes, OK and KO, carried by CameraSpeedResponse.
 */
package com.obmevia.babycam.domain.camera.speed;

public enum CameraSpeedStatus {
    OK,
    KO;
}
