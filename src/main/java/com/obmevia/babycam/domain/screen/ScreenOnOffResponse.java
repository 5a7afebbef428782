/*
 * Immutable reply pairing a screen ON/OFF status with an int screen-off timeout.
 */
package com.obmevia.babycam.domain.screen;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class ScreenOnOffResponse {
    private final ScreenOnOffStatus status;
    private final int screenOffTimeout;
}
