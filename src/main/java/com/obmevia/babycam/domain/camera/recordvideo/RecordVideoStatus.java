/*
 * Six outcomes a RecordVideoResponse can report, three of them OK_ variants named after commands.
 */
package com.obmevia.babycam.domain.camera.recordvideo;

public enum RecordVideoStatus {
    OK_START,
    OK_STOP,
    OK_STOP_AND_DOWNLOAD,
    KO,
    IGNORE,
    REPEAT
}
