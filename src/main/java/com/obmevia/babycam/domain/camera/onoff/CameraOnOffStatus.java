package com.obmevia.babycam.domain.camera.onoff;

/**
 * Possible status of camera.
 */
public enum CameraOnOffStatus {
    /**
     * There are only two states, with no failure value here.
     */
    ON,
    OFF
}
