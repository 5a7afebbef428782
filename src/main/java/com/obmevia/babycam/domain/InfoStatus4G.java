/*
 * Records how the device can be reached over IPv4, IPv6 and a cloud URL, plus its network type.
 * getStatus collapses these fields into one Status, which isOpen and is4GAndClosed build on, and
 * ofClose builds the fully closed default.
 */
package com.obmevia.babycam.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import unnamed.WifiHelper;

@Getter
@Setter
@Builder(toBuilder = true)
@AllArgsConstructor
public class InfoStatus4G {
    public enum Status {OPEN_ALL, OPEN_IP, OPEN_IPV4, OPEN_IPV6, OPEN_CLOUD, CLOSE}
    public enum Network {WIFI, G4, UNKNOWN}
    private DeviceConnectivityStatus ipv4Status;
    private String ipv4;
    private DeviceConnectivityStatus ipv6Status;
    private List<String> ipv6;
    private int port;
    private String cloudConnectionUrl;
    private Network network;

    /**
     * Branches run in order, so a non-null cloudConnectionUrl beats any IP state: ipv4 OPEN, ipv6
     * CLOSE plus a URL gives OPEN_CLOUD, not OPEN_IPV4. Calling equals on the constants means null
     * statuses never throw, and ipv4 OPEN with a null ipv6Status matches no branch and ends as
     * CLOSE.
     */
    public Status getStatus() {
        if (DeviceConnectivityStatus.OPEN.equals(ipv4Status)
                && DeviceConnectivityStatus.OPEN.equals(ipv6Status)
                && cloudConnectionUrl != null) {
            return Status.OPEN_ALL;
        } else if (cloudConnectionUrl != null) {
                return Status.OPEN_CLOUD;
        } else if(DeviceConnectivityStatus.OPEN.equals(ipv4Status)
                && DeviceConnectivityStatus.OPEN.equals(ipv6Status)) {
                return Status.OPEN_IP;
        } else if(DeviceConnectivityStatus.OPEN.equals(ipv4Status)
                && DeviceConnectivityStatus.CLOSE.equals(ipv6Status)) {
            return Status.OPEN_IPV4;
        } else if(DeviceConnectivityStatus.CLOSE.equals(ipv4Status)
                && DeviceConnectivityStatus.OPEN.equals(ipv6Status)) {
            return Status.OPEN_IPV6;
        } else {
            return Status.CLOSE;
        }
    }

    /**
     * Both statuses are CLOSE and there is no cloud URL, so getStatus returns CLOSE; ipv4 and ipv6
     * stay null and port stays 0.
     */
    public static InfoStatus4G ofClose() {
        return InfoStatus4G.builder()
                .ipv4Status(DeviceConnectivityStatus.CLOSE)
                .ipv6Status(DeviceConnectivityStatus.CLOSE)
                .network(calculateNetwork()).build();
    }

    /**
     * The VPN check runs first, so an active VPN yields WIFI even when cellular is connected.
     */
    public static Network calculateNetwork() {
        if (WifiHelper.isVpnActive()) {
            return Network.WIFI;
        }
        if (WifiHelper.isCellularConnected()) {
            return Network.G4;
        } else {
            return Network.UNKNOWN;
        }
    }

    public boolean isOpenIPv4() {
        return DeviceConnectivityStatus.OPEN.equals(ipv4Status);
    }

    /**
     * A null network gives false.
     */
    public boolean is4GAndClosed() {
        return Network.G4.equals(network) && !isOpen();
    }

    public boolean isOpen() {
        return !Status.CLOSE.equals(getStatus());
    }
}
