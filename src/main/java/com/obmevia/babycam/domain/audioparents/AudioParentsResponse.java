package com.obmevia.babycam.domain.audioparents;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Response of audio to parents client.
 */
@Builder
@AllArgsConstructor
public class AudioParentsResponse {

    /**
     * The status is the only field, so no error message comes back with it.
     */
    @Getter
    private final AudioParentsStatus status;

}
