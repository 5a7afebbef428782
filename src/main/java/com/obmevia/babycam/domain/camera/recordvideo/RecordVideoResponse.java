/*
 * Recording result pairing a RecordVideoStatus with a free-text message; both fields are final.
 */
package com.obmevia.babycam.domain.camera.recordvideo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class RecordVideoResponse {
    private final RecordVideoStatus status;
    private final String message;
}
