package unnamed;

/**
 * Outcome of probing a camera address. ClientChooseActivity switches on the ordinals: 0 opens the
 * client, 1 and 4 are "not found", 2 is the IPv6 failure, so the order must stay as it is.
 */
public enum ProbeResult {
	/**
	 * Ordinal 0; adding or reordering constants shifts the caller's switch.
	 */
	OK,
	ERROR_CONNECTING,
	ERROR_CONNECTING_IPV6,
	QR_NOT_VALID,
	RESPONSE_BUT_NOT_BABYCAM
}
