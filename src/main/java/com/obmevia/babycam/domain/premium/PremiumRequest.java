/*
 * Immutable premium request with a status flag, an int time, an order id and a purchase token.
 */
package com.obmevia.babycam.domain.premium;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class PremiumRequest {
    private final boolean status;
    private final int time;
    private final String orderId;
    private final String purchaseToken;
}
