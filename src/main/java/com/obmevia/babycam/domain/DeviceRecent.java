package com.obmevia.babycam.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * One entry of the recent devices list: the address, name, UUID and kind of a baby side that
 * this phone connected to.
 */
@Builder
@AllArgsConstructor
@Getter
public class DeviceRecent {
    private String ip;
    private String name;
    private String uuid;
    /**
     * Null for entries made by AppPreferences.addRecentDevice, which sets only ip, name and uuid.
     */
    private String type;
    private String url;
    private String appId;
}
