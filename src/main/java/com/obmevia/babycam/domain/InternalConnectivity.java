/*
 * Holds an IP string and port pair, with Lombok builder, getters and toString.
 */
package com.obmevia.babycam.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Builder
@ToString
@AllArgsConstructor
public class InternalConnectivity {
    @Getter
    private String ip;
    @Getter
    private int port;

}
