package com.obmevia.babycam.domain.camera.flash;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Response to turn on/off the flash.
 */
@Builder
@AllArgsConstructor
public class FlashResponse {

    /**
     * The status is the whole payload of this response.
     */
    @Getter
    private final FlashStatus status;

}
