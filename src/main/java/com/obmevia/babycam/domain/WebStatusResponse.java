/*
 * Takes a snapshot of selected InfoStatus fields at construction, leaving out addresses, ports,
 * server id, password and premium data. Its fields are final, so later edits to the source do not
 * show here, except that resolutions references the same list object.
 */
package com.obmevia.babycam.domain;

import java.util.List;

/**
 * DTO for Web status page,
 * contains a representation of the camera status needed by the web page.
 */
public final class WebStatusResponse {

    public final String cameraStatus;
    public final String updatingImage;
    public final boolean recordingVideo;
    public final boolean flash;
    public final boolean screenOn;
    public final int zoom;
    public final int exposure;
    public final String resolution;
    public final List<String> resolutions;
    public final boolean music;
    public final boolean musicControls;
    public final int musicVolume;
    public final int batteryLevel;
    public final boolean batteryIsCharging;


    /**
     * A null infoStatus throws NullPointerException on the first field read, and null strings or
     * lists are copied as null.
     */
    public WebStatusResponse(InfoStatus infoStatus) {
        this.cameraStatus = infoStatus.cameraStatus;
        this.updatingImage = infoStatus.updatingImage;
        this.recordingVideo = infoStatus.recordingVideo;
        this.flash = infoStatus.flash;
        this.screenOn = infoStatus.screenOn;
        this.zoom = infoStatus.zoom;
        this.exposure = infoStatus.exposure;
        this.resolution = infoStatus.resolution;
        this.resolutions = infoStatus.resolutions;
        this.music = infoStatus.music;
        this.musicControls = infoStatus.musicControls;
        this.musicVolume = infoStatus.musicVolume;
        this.batteryLevel = infoStatus.batteryLevel;
        this.batteryIsCharging = infoStatus.batteryIsCharging;
    }
}
