/*
 * Recording actions a RecordVideoRequest can carry: start, stop, stop-and-download or save.
 */
package com.obmevia.babycam.domain.camera.recordvideo;

public enum RecordVideoCommand {
    START,
    STOP,
    STOP_AND_DOWNLOAD,
    SAVE
}
