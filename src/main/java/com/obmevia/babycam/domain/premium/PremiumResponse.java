/*
 * Immutable reply carrying one PremiumStatus, built via Lombok's builder or constructor.
 */
package com.obmevia.babycam.domain.premium;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class PremiumResponse {
    private final PremiumStatus status;
}
