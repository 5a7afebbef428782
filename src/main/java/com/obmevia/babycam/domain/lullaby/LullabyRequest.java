/*
 * Immutable request carrying an int volume; the builder leaves it at 0 if it is never set.
 */
package com.obmevia.babycam.domain.lullaby;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor
public class LullabyRequest {

	private final int volume;
}
