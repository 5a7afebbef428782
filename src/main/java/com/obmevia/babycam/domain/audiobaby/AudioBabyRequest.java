/*
 * Immutable request about baby audio. Lombok generates a builder and an all-args constructor, and
 * each final field gets its own getter.
 */
package com.obmevia.babycam.domain.audiobaby;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Request to receive audio from baby.
 */
@Builder
@AllArgsConstructor
public class AudioBabyRequest {

    @Getter
    private final String ip;
    @Getter
    private final AudioBabyStatus status;
    @Getter
    private final boolean audioBabyCompressed;

}
