package com.obmevia.babycam.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Error body a server answers with on a failed request: a title and a message.
 */
@Builder
@Getter
@AllArgsConstructor
public class ErrorResponse {

    /**
     * Both fields are final, so an instance cannot change once built.
     */
    private final String error;
    private final String message;
}
