/*
 * Mutable holder of public fields with no behaviour; each field keeps Java's default (false, 0 or
 * null) until a caller assigns it.
 */
package com.obmevia.babycam.utils;

public class InfoStatus {
    public boolean babyRecorder;
    public boolean babyPlayer;
    public boolean screenOn;
    public boolean recordingVideo;
    public boolean premium;
    public boolean clientTurnOnScreen;
    public String premiumOrderId;
    public int premiumTime;
    public String version;
    public String updatingImage;
    public boolean flash;
    public boolean passwordRequired;
    public String publicIp4G;
    public String cameraStatus;
    public String battery;
    public int exposure;
    public String resolution;
    public int zoom;
    public boolean music;
    public int musicVolume;
    public boolean musicControls;
    public String musicName;
    public String nameDevice;
    public boolean trimMemory;
    /**
     * No range check happens here, so any int a caller assigns is kept as is.
     */
    public int wifiQuality;
    public String sensorTemperatureHumidity;
    public String uuidServer;
}
