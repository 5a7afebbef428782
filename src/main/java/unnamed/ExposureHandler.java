/*
 * Answers an exposure request by passing its percentage to ExposureCommands for the server
 * activity. A null request or a stopped camera gets an IGNORE response instead. The activity
 * itself must be non-null, since isCameraStopped is called on it whenever a request is present.
 */
package unnamed;

import com.obmevia.babycam.domain.camera.exposure.ExposureRequest;
import com.obmevia.babycam.domain.camera.exposure.ExposureResponse;
import com.obmevia.babycam.domain.camera.exposure.ExposureStatus;
import com.obmevia.babycam.server.ServerActivity;

/**
 * Exposure controller for camera brightness adjustment.
 */
public class ExposureHandler {

	public ExposureHandler() {
		super();
	}

	/**
	 * Handle an exposure adjustment request.
	 */
	public static ExposureResponse handleExposure(final ServerActivity activity, final ExposureRequest request) {
		if (request != null && !activity.isCameraStopped()) {
			return ExposureCommands.handleExposure(activity, request.getPercentage());
		}

		return ExposureResponse.builder().status(ExposureStatus.IGNORE).build();
	}
}
