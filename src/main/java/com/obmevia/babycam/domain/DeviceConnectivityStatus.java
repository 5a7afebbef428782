/*
 * Two-value open or closed status, used per address family in ExternalConnectivity.
 */
package com.obmevia.babycam.domain;

public enum DeviceConnectivityStatus {
    OPEN, CLOSE
}
