/*
 * Power-off outcome values, with OK as the only constant defined.
 */
package com.obmevia.babycam.domain.camera.poweroff;

public enum CameraPowerOffStatus {
    OK;
}
