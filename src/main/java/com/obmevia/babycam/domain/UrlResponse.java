/*
 * Response wrapping a single URL string, with Lombok builder, getter and setter.
 */
package com.obmevia.babycam.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@AllArgsConstructor
public class UrlResponse {

    @Getter
    @Setter
    private String url;
}
