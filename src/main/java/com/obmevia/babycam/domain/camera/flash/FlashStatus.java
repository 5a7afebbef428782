package com.obmevia.babycam.domain.camera.flash;

/**
 * Possible status of flash.
 */
public enum FlashStatus {
    /**
     * IGNORE means the request had no effect, neither ON nor OFF.
     */
    ON,
    OFF,
    IGNORE
}
