package com.obmevia.babycam.domain.audiobaby;

/**
 * Possible status of audio baby.
 */
public enum AudioBabyStatus {
    /**
     * KO marks a failure, separate from a deliberate STOP.
     */
    PLAY,
    STOP,
    KO
}
