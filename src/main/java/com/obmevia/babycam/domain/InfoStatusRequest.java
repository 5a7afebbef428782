/*
 * Immutable request carrying a single fast flag, built through Lombok.
 */
package com.obmevia.babycam.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor
public class InfoStatusRequest {

    private final boolean fast;

}
