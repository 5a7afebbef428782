/*
 * Mutable holder for the device's reported state: camera, recording, battery, network addresses,
 * audio ports, premium and music settings. Its fields are public and also get Lombok getters and
 * setters, and WebStatusResponse copies a subset of them.
 */
package com.obmevia.babycam.domain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class InfoStatus {
    public String version;
	public String cameraStatus;
    public String updatingImage;
    public String uuidServer;
    public boolean babyRecorder;
    public int zoom;
    public int exposure;
    public boolean recordingVideo;
    public boolean flash;
    public boolean screenOn;
    public boolean clientTurnOnScreen;
    public boolean batteryIsCharging;
    public int batteryLevel;
    public String localIP;
    public String remoteIP;
    public int audioBabyRecorderPort;
    public int audioParentPlayerPort;
    public boolean passwordRequired;
    public boolean babyPlayer;
    public String battery;
    public int wifiQuality;
    public String publicIp4G;
    /**
     * A list of addresses, unlike the single-string publicIp4G; like every object field here it is
     * null until set.
     */
    public List<String> publicIp4GIPv6;
    public boolean cameraHasFlash;
    public List<String> resolutions;
    public String resolution;
    public String nameDevice;
    public boolean premium;
    public String premiumOrderId;
    public int premiumTime;
    public boolean mobileDataConnected;
    public boolean music;
    public String musicName;
    public boolean musicControls;
    public int musicVolume;

}
