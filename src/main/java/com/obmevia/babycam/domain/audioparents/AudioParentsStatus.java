package com.obmevia.babycam.domain.audioparents;

/**
 * Possible status of audio parents.
 */
public enum AudioParentsStatus {
    /**
     * KO means failure; callers must not treat it as STOP.
     */
    PLAY,
    STOP,
    KO
}
