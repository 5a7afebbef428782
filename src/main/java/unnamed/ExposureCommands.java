/*
 * Applies an exposure value from a command. It records the action for crash reports, moves the
 * server's exposure slider on the UI thread, and sets camera brightness. It answers OK only when a
 * controller exists and setBrightness returns true.
 */
package unnamed;

import com.obmevia.babycam.domain.camera.exposure.ExposureResponse;
import com.obmevia.babycam.domain.camera.exposure.ExposureStatus;
import com.obmevia.babycam.server.ServerActivity;

public class ExposureCommands {
	public static ExposureResponse handleExposure(ServerActivity activity, int value) {
		CrashHandler.setCustomValue("action", "exposure " + value);
		activity.runOnUiThread(() -> activity.exposureSlider.setValue(value));
		boolean success = activity.cameraController != null && activity.cameraController.setBrightness(value);
		return ExposureResponse.builder().status(success ? ExposureStatus.OK : ExposureStatus.KO).build();
	}
}
