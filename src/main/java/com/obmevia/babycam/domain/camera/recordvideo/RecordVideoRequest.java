/*
 * Recording request carrying a single RecordVideoCommand, set once through the builder or
 * constructor.
 */
package com.obmevia.babycam.domain.camera.recordvideo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class RecordVideoRequest {
    private final RecordVideoCommand command;
}
