package com.obmevia.babycam.domain.camera.exposure;

/**
 * Possible status of exposure.
 */
public enum ExposureStatus {
    /**
     * IGNORE is a third outcome, apart from success and failure.
     */
    OK,
    KO,
    IGNORE
}
