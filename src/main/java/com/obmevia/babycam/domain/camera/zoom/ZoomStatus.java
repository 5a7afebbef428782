/*
 * Three-valued outcome carried by ZoomResponse: OK, KO or IGNORE.
 */
package com.obmevia.babycam.domain.camera.zoom;

public enum ZoomStatus {
	OK,
	KO,
	IGNORE
}
