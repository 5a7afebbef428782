/*
 * Two-state value, ON or OFF, carried by ScreenOnOffResponse's status field.
 */
package com.obmevia.babycam.domain.screen;

public enum ScreenOnOffStatus {
    ON,
    OFF
}
