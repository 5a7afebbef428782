/*
 * Immutable parents-audio request pairing the ip string with a status. Lombok supplies the
 * builder, constructor and getters.
 */
package com.obmevia.babycam.domain.audioparents;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Request of audio to parents.
 */
@Builder
@AllArgsConstructor
public class AudioParentsRequest {

    @Getter
    private final String ip;
    @Getter
    private final AudioParentsStatus status;

}
