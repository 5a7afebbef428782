/*
 * Mutable IP address string and port pair, with builder, constructor, getters and setters
 * generated by Lombok.
 */
package com.obmevia.babycam.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@AllArgsConstructor
@Getter
@Setter
public class BabyCamServer {
    private String ip;
    private int port;
}
