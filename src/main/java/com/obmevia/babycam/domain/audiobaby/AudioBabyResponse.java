/*
 * Immutable response about baby audio, created through the Lombok builder or the all-args
 * constructor, with every field read through its getter.
 */
package com.obmevia.babycam.domain.audiobaby;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Response to receive audio from baby.
 */
@Builder
@AllArgsConstructor
public class AudioBabyResponse {

    @Getter
    private final AudioBabyStatus status;
    @Getter
    private final int buffer;
    @Getter
    private final String message;
    @Getter
    private final boolean audioBabyCompressed;

}
