/*
 * Power-off result holding one final status, created through the Lombok builder or the
 * all-arguments constructor.
 */
package com.obmevia.babycam.domain.camera.poweroff;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class CameraPowerOffResponse {
    private final CameraPowerOffStatus status;
}
