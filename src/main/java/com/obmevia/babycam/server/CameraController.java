/*
 * Drives one legacy android.hardware.Camera for a streamed preview. It opens a camera by trying
 * the remembered id, then the other listed ids, then fixed ids, then the default camera. It then
 * picks a preview size, sets orientation and focus, starts the preview and attaches the frame
 * callback the caller supplied. The SurfaceHolder callback starts this on a pool thread once the
 * surface exists, and CameraCallback reports each start's outcome. Zoom, brightness, flash,
 * preview size and camera switching all read and write the shared camera and cameraParameters
 * fields, so they need a successful startCamera first, and releaseCamera clears that shared state.
 */
package com.obmevia.babycam.server;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.CameraUtils;
import unnamed.CrashHandler;
import unnamed.ScreenUtils;
import unnamed.ThreadPoolHelper;

@SuppressWarnings("deprecation")
public class CameraController implements SurfaceHolder.Callback {

	// Camera hardware
	public Camera camera = null;
	/**
	 * Parameters copied from the open camera; setters change this copy and then push it back with
	 * camera.setParameters.
	 */
	public Camera.Parameters cameraParameters;

	// Camera state
	public int cameraId = 0;
	/**
	 * Zoom as a percentage from 0 to 100, not the camera's raw zoom step; setZoom converts it.
	 */
	public int zoom = 0;
	/**
	 * Brightness from 0 to 100, where 50 means an exposure compensation of 0.
	 */
	public int brightness = 50;
	/**
	 * Raw exposure compensation value last pushed to the camera, kept so setBrightness can skip
	 * unchanged values.
	 */
	public int exposure = 0;
	/**
	 * Last Surface.ROTATION_* constant read in updateDisplayOrientation.
	 */
	public int displayRotation = 0;
	public boolean backCameraInUse = false;
	public boolean previewDisabled = false;
	public boolean isPreviewDisabled() { return previewDisabled; }
	public boolean surfaceReady = false;
	public boolean torchOn = false;
	public boolean isTorchOn() { return torchOn; }

	// Capabilities
	public PreviewSize previewSize;
	public List<PreviewSize> supportedSizes;
	public List<PreviewSize> getSupportedSizes() { return supportedSizes; }
	/**
	 * Back ids followed by front ids, with that sequence repeated once, so nextCameraId can always
	 * read the entry after a match in the first half.
	 */
	public List<Integer> cameraIds;
	public final List<Integer> backCameraIds = new ArrayList<>();
	public final List<Integer> frontCameraIds = new ArrayList<>();
	public ArrayList<String> resolutionStrings;

	// Re-entrancy guards
	public boolean settingCallback = false;
	public boolean settingZoom = false;
	public boolean settingBrightness = false;

	// Dependencies
	public final SurfaceHolder surfaceHolder;
	public final Handler handler;
	public final CameraCallback listener;
	public final ServerActivity activity;

	public final boolean hasFlash;
	public boolean flashSupported;

	// Preview callback management
	public boolean previewCallbackActive = false;
	public final Camera.PreviewCallback previewCallback;

	public CameraController(SurfaceView surfaceView, Handler handler,
							CameraCallback listener, ServerActivity activity, Camera.PreviewCallback previewCallback) {

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Registering as the callback makes surfaceCreated start the camera once the surface is
		// available.
		surfaceHolder.addCallback(this);
		this.handler = handler;
		this.listener = listener;
		this.activity = activity;

		cameraId = AppPreferences.getLastCameraOpenedId();
		zoom = 0;
		exposure = 0;
		brightness = 50;
		displayRotation = 0;
		backCameraInUse = false;
		// A paused state saved in preferences stops surfaceCreated from starting the camera.
		previewDisabled = AppPreferences.isCameraPaused();
		surfaceReady = false;
		torchOn = false;
		hasFlash = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		this.previewCallback = previewCallback;
	}

	/**
	 * Tries id 1 first; if that throws, scans for the first front-facing camera that opens. Each
	 * success updates cameraId, clears backCameraInUse and saves the id, and failures are only
	 * stored in CrashHandler.lastError. Returns null if nothing opened.
	 */
	public final Camera openFrontCamera() {
		Camera frontCamera = null;
		try {
			frontCamera = Camera.open(1);
			cameraId = 1;
			backCameraInUse = false;
			AppPreferences.setLastCameraOpenedId(cameraId);
		} catch (Throwable ignored) {
		}

		// Enumerate cameras if didn't work
		if (frontCamera == null) {
			try {
				int cameraCount = Camera.getNumberOfCameras();
				if (cameraCount > 0) {
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					for (int ii = 0; ii < cameraCount; ii++) {
						Camera.getCameraInfo(ii, cameraInfo);
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							try {
								frontCamera = Camera.open(ii);
								cameraId = ii;
								backCameraInUse = false;
								AppPreferences.setLastCameraOpenedId(cameraId);
								break;
							} catch (Throwable tt) {
								CrashHandler.lastError = tt;
							}
						}
					}
				}
			} catch (Throwable tt) {
				CrashHandler.lastError = tt;
			}
		}
		return frontCamera;
	}

	/**
	 * Full release followed by the two-attempt start, with the listener told the outcome.
	 */
	public boolean restart() {
		releaseCamera();
		return tryStartCamera();
	}

	/**
	 * Stops the preview and releases the camera in separate try blocks, so a failing stopPreview
	 * still lets release run. Callback state on this object and on the activity is cleared either
	 * way.
	 */
	public void releaseCamera() {
		try {
			if (camera != null) {
				camera.stopPreview();
			}
		} catch (Throwable t) {
			CrashHandler.lastError = t;
			handleCameraError(t);
		}
		previewCallbackActive = false;
		activity.resetCallbackBuffer = false;
		try {
			if (camera != null) {
				Camera target = camera;
				// The field is cleared before the release calls, so nothing reading camera reaches
				// an object that is being released.
				camera = null;
				target.setPreviewCallback(null);
				target.release();
			}
		} catch (Throwable t) {
			CrashHandler.lastError = t;
			handleCameraError(t);
		}
		camera = null;
	}

	/**
	 * Re-reads parameters from the device; errors leave the previous copy in place.
	 */
	public void refreshParameters() {
		try {
			if (camera != null) {
				cameraParameters = camera.getParameters();
			}
		} catch (Throwable t) {
			CrashHandler.lastError = t;
		}
	}

	/**
	 * Restarts the camera and then tries to put back the preview size used before. With no ready
	 * surface it does nothing and reports success. A new start selects the first supported size,
	 * so a previous 640x480 against a new 1280x720 gets 640x480 back. A failure while resizing
	 * falls back to a plain restart.
	 */
	public boolean restorePreviewSize() {

		if (!surfaceReady) {
			return true;
		}
		int width = -1;
		int height = -1;
		if (previewSize != null) {
			width = previewSize.width;
			height = previewSize.height;
		}

		releaseCamera();

		if (startCamera()) {
			try {
				if ((width != -1) && (height != -1)
						&& ((width != previewSize.width) && (height != previewSize.height))) {

					pausePreview();
					selectPreviewSize(width, height);
					resumePreview();
				}
			} catch (Throwable t) {
				restart();
			}
			if (listener != null) {
				listener.onSuccess();
			}
			return true;
		} else {
			if (listener != null) {
				listener.onFailure();
			}
			return false;
		}
	}

	/**
	 * Drops the camera reference for errors with a message, unless the message shows the camera
	 * was already released. An error with a null message leaves the reference unchanged.
	 */
	public void handleCameraError(Throwable e) {
		if ((e.getMessage() != null) && !e.getMessage().contains("Method called after release()")) {
			camera = null;
		}
	}

	/**
	 * Disabling also clears previewSize, so getPreviewWidth and getPreviewHeight return 0 until
	 * the next start. The state is saved so it survives a restart.
	 */
	public void setPreviewDisabled(boolean disabled) {
		previewDisabled = disabled;
		if (disabled) {
			previewSize = null;
		}
		AppPreferences.setCameraPaused(disabled);
	}

	/**
	 * Builds supportedSizes from the camera's preview sizes and makes its first entry the active
	 * previewSize in cameraParameters. Sizes accepted by CameraUtils.isPreferredPreviewSize are
	 * used, but if two or fewer pass, every size is used. The caller still has to push the
	 * parameters to the camera.
	 */
	public final void configurePreviewSize(boolean allowResolutionChange) {
		// Iterate supported resolutions and set the size with the highest resolution
		List<Camera.Size> availableSizes = cameraParameters.getSupportedPreviewSizes();
		if (availableSizes == null) {
			availableSizes = new ArrayList<>();
		} else for (int ii = 0; ii < availableSizes.size(); ii++) {
			int width = availableSizes.get(ii).width;
			int height = availableSizes.get(ii).height;
		}
		if (!availableSizes.isEmpty()) {
			Collections.sort(availableSizes,
					(size1, size2) -> (size2.width * size2.height) - (size1.width * size2.height));
		}
		supportedSizes = new ArrayList<>();
		for (Camera.Size s : availableSizes) {
			if (CameraUtils.isPreferredPreviewSize(s)) {
				supportedSizes.add(new PreviewSize(s.width, s.height));
			}
		}
		if (supportedSizes.size() <= 2) {
			supportedSizes = new ArrayList<>();
			for (Camera.Size s : availableSizes) {
				supportedSizes.add(new PreviewSize(s.width, s.height));
			}
		}
		if (!supportedSizes.isEmpty()) {
			previewSize = new PreviewSize(supportedSizes.get(0).width, supportedSizes.get(0).height);
			cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
			// The picture size is set only when the camera lists a picture size exactly equal to
			// the chosen preview size.
			if (allowResolutionChange) {
				List<Camera.Size> supportedPictureSizes = cameraParameters.getSupportedPictureSizes();
				if (supportedPictureSizes != null) {
					for (Camera.Size size1 : supportedPictureSizes) {
						if ((previewSize != null) && (size1.width == previewSize.width) && (size1.height == previewSize.height)) {
							cameraParameters.setPictureSize(previewSize.width, previewSize.height);
							break;
						}
					}
				}
			}
		}
	}

	public static class PreviewSize {
		public int width;
		public int height;
		public PreviewSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Sets the camera's display orientation from the sensor mount angle and the current screen
	 * rotation. Returns false when no camera is open or any step throws. Errors are reported only
	 * when showError is set and the activity's isCameraWorking and isFinishing both return false.
	 */
	public boolean updateDisplayOrientation(boolean showError) {
		ScreenUtils.setRotationStale(true);

		Throwable error;
		try {
			if (camera == null) {
				return false;
			}
		} catch (Throwable th) {
			error = th;
			if (showError) {
				if (!activity.isCameraWorking() && !activity.isFinishing()) {
					CrashHandler.lastError = error;
					handleCameraError(error);
					AppUtils.postMessage(handler, "ERROR_CAMERA");
				}
			}
			return false;
		}

		Camera.CameraInfo info;
		try {
			info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
		} catch (Throwable tt) {
			return false;
		}
		int degrees;
		int rotation;
		try {
			displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
			switch (displayRotation) {
				case Surface.ROTATION_180:
					degrees = 180;
					break;
				case Surface.ROTATION_270:
					degrees = 270;
					break;
				case Surface.ROTATION_90:
					degrees = 90;
					break;
				default:
					degrees = 0;
			}
			// Front cameras are mirrored, so the angles are added and then negated. For example, a
			// mount of 270 with the screen at 0 gives 270 and then 90.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				rotation = (info.orientation + degrees) % 360;
				rotation = (360 - rotation) % 360;  // compensate the mirror
			} else {
				// Back cameras subtract the screen angle. Adding 360 keeps the value non-negative:
				// a mount of 90 with the screen at 90 gives 0.
				rotation = (info.orientation - degrees + 360) % 360;
			}
		} catch (Throwable th) {
			error = th;
			if (showError) {
				if (!activity.isCameraWorking() && !activity.isFinishing()) {
					CrashHandler.lastError = error;
					handleCameraError(error);
					AppUtils.postMessage(handler, "ERROR_CAMERA");
				}
			}
			return false;
		}

		try {
			if (camera != null) {
				camera.setDisplayOrientation(rotation);
			}
			return true;
		} catch (Throwable th) {
			error = th;
			if (showError) {
				if (!activity.isCameraWorking() && !activity.isFinishing()) {
					CrashHandler.lastError = error;
					handleCameraError(error);
					AppUtils.postMessage(handler, "ERROR_CAMERA");
				}
			}
			return false;
		}
	}

	/**
	 * Maps brightness from 0 to 100 onto the camera's exposure compensation range. 50 gives 0,
	 * values above 50 scale toward getMaxExposureCompensation, and values below scale toward
	 * getMinExposureCompensation. Returns false when busy, when no camera or parameters exist, or
	 * on error. The guard flag is cleared on every path.
	 */
	public boolean setBrightness(int brightness) {
		// If a settingBrightness call from another thread hasn't completed yet
		if (settingBrightness || (camera == null)) {
			return false;
		}
		try {
			settingBrightness = true;

			// Set exposure
			if (cameraParameters == null) {
				settingBrightness = false;
				return false;
			}
			if (brightness >= 50) {
				// For example, brightness 75 gives (25*2)/100 = 0.5, which with a maximum of 12
				// sends 6.
				float result = Math.min(Math.max(0, ((brightness - 50) * 2) / 100.0f), 1);
				int minimum = (int) (cameraParameters.getMaxExposureCompensation() * result);
				if ((camera != null) && (exposure != minimum)) {
					cameraParameters.setExposureCompensation(minimum);
					camera.setParameters(cameraParameters);
					exposure = minimum;
				}
			} else {
				// For example, brightness 25 gives (-25*-2)/100 = 0.5, which with a minimum of -12
				// sends -6.
				float result = Math.min(Math.max(0, (brightness - 50) * -2) / 100.0f, 1);
				int minimum = (int) (cameraParameters.getMinExposureCompensation() * result);
				if ((camera != null) && (exposure != minimum)) {
					cameraParameters.setExposureCompensation(minimum);
					camera.setParameters(cameraParameters);
					exposure = minimum;
				}
			}
			this.brightness = brightness;
		} catch (Throwable t) {
			try {
				if (ScreenUtils.refreshDisplayState() && !activity.isCameraWorking()) {
					CrashHandler.lastError = t;
					AppUtils.postMessage(handler, "ERROR_CAMERA");
				}
			} finally {
				settingBrightness = false;
			}
			return false;
		}
		settingBrightness = false;
		return true;
	}

	/**
	 * Installs or removes the per-frame callback. It marks the activity frame as frozen and asks
	 * it to reset its callback buffer only when a non-null callback is now active. Nothing happens
	 * while another call is already setting the callback.
	 */
	public void applyPreviewCallback(Camera.PreviewCallback callback) {
		if (settingCallback) {
			return;
		}

		try {
			if (camera != null) {
				activity.frameFrozen = true;
				settingCallback = true;
				camera.setPreviewCallback(callback);
				previewCallbackActive = (callback != null);
				activity.resetCallbackBuffer = previewCallbackActive;
			}
		} catch (Throwable th) {
			try {
				CrashHandler.recordError(th);
			} finally {
				settingCallback = false;
			}
			return;
		}
		settingCallback = false;
	}

	/**
	 * Converts a percentage into the camera's zoom step. For example, 50 with getMaxZoom 30 gives
	 * step 15. The stored zoom stays the percentage. A camera without zoom support leaves
	 * everything unchanged and still returns true.
	 */
	public boolean setZoom(int zoom) {
		// If a settingZoom call from another thread hasn't completed yet
		if (settingZoom || (camera == null)) {
			return false;
		}
		try {
			settingZoom = true;

			if (this.cameraParameters == null) {
				settingZoom = false;
				return false;
			}
			if (this.zoom != zoom) {
				if (this.cameraParameters.isZoomSupported()) {
					float ratio = Math.min(Math.max(0, zoom / 100.0f), 1);
					int targetZoom = (int) (this.cameraParameters.getMaxZoom() * ratio);
					if (camera != null) {
						this.cameraParameters.setZoom(targetZoom);
						camera.setParameters(this.cameraParameters);
						this.zoom = zoom;
					}
				}
			}
		} catch (Throwable t) {
			try {
				if (ScreenUtils.refreshDisplayState() && !activity.isCameraWorking()) {
					CrashHandler.lastError = t;
					AppUtils.postMessage(handler, "ERROR_CAMERA");
				}
			} finally {
				settingZoom = false;
			}
			return false;
		}
		settingZoom = false;
		return true;
	}

	/**
	 * previewSize must be non-null because it is changed in place, before the size is checked
	 * against supportedSizes. The parameters and the callback are applied only for a listed size.
	 * A width or height of 0 is ignored.
	 */
	public void selectPreviewSize(int width, int height) {
		// Set the specified preview size
		if ((width != 0) && (height != 0)) {
			previewSize.width = width;
			previewSize.height = height;

			if (camera != null) {
				// Verify that the preview size is actually among
				// the sizes supported by the camera
				boolean supported = false;
				for (PreviewSize size1 : supportedSizes) {
					if ((size1.width == width) && (size1.height == height)) {
						supported = true;
						break;
					}
				}
				if (supported) {
					if (this.cameraParameters != null) {
						this.cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
						camera.setParameters(this.cameraParameters);
					}
					// The callback is attached again after the preview size changes.
					applyPreviewCallback(previewCallback);
				}
			}
		}
	}

	/**
	 * Starts the camera and returns whether the preview is running. If a camera is already open,
	 * it only re-attaches the surface and callback, and on API 26 and later it returns at once.
	 * Otherwise it opens a camera, sets defaults, then tries three setups in turn: the full setup,
	 * one without the picture size, and one that only rebuilds the size list. Last, it sets the
	 * display orientation and starts the preview.
	 */
	public boolean startCamera() {
		Throwable error;

		try {
			if (camera != null) {
				if (Build.VERSION.SDK_INT >= 26) {
					return true;
				}
				camera.setPreviewDisplay(surfaceHolder);
				applyPreviewCallback(previewCallback);
				return true;
			}
		} catch (Throwable th) {
			try {
				CrashHandler.recordError(th);
			} catch (Throwable t) {
				error = t;
				if (!activity.inBackground) {
					CrashHandler.recordError(error);
				}
				releaseCamera();
				return false;
			}
		}

		try {
			releaseCamera();
			camera = openAnyCamera();

			if (camera != null) {
				// A new camera clears the cached resolution strings and restores neutral
				// brightness, exposure and zoom.
				resolutionStrings = null;
				exposure = 0;
				brightness = 50;
				zoom = 0;
				cameraParameters = camera.getParameters();
				if (cameraParameters != null) {
					configurePreviewSize(true);
				} else {
					CrashHandler.recordError(new Exception("cameraParameters == null"));
					releaseCamera();
					return false;
				}

				// Continuous-video focus is used only when the preference asks for it and the
				// camera lists that mode.
				if (AppPreferences.isAutofocusCamera()
						&& cameraParameters.getSupportedFocusModes() != null
						&& cameraParameters.getSupportedFocusModes().contains(
						Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				}
				try {
					// Try to set camera parameters with this configuration
					if (!supportedSizes.isEmpty()) {
						camera.setParameters(cameraParameters);
					}
				} catch (Throwable th1) {

					// Try conservative resolution
					try {
						releaseCamera();
						camera = openAnyCamera();
						if (camera != null) {
							cameraParameters = camera.getParameters();
							if (cameraParameters != null) {
								configurePreviewSize(false);
								camera.setParameters(cameraParameters);
							} else {
								CrashHandler.recordError(new Exception("cameraParameters == null"));
								releaseCamera();
								return false;
							}
						} else {
							return false;
						}
					} catch (Throwable th2) {

						// Try smallest preview size
						try {
							releaseCamera();
							camera = openAnyCamera();
							if (camera != null) {
								cameraParameters = camera.getParameters();
								if (cameraParameters == null) {
									CrashHandler.recordError(new Exception("cameraParameters == null"));
									releaseCamera();
									return false;
								}
								supportedSizes = new ArrayList<>();
								for (Camera.Size size : cameraParameters.getSupportedPreviewSizes()) {
									supportedSizes.add(new PreviewSize(size.width, size.height));
								}
								if (!supportedSizes.isEmpty()) {
									previewSize = new PreviewSize(supportedSizes.get(0).width, supportedSizes.get(0).height);
								}
							} else {
								return false;
							}
						} catch (Throwable th3) {
							CrashHandler.recordError(th3);
							releaseCamera();
							return false;
						}
					}
				}

				// Detect if flash is supported
				flashSupported = isFlashSupported();

				// Display must be refreshed after camera is opened
				if (updateDisplayOrientation(false)) {

					// Start camera preview
					camera.setPreviewDisplay(surfaceHolder);
					// The preview starts only after the orientation has been applied and the
					// surface attached. The frame callback is attached after that.
					camera.startPreview();
					applyPreviewCallback(previewCallback);
				} else {
					return false;
				}
			} else {
				if (!activity.inBackground) {
					CrashHandler.recordError(CrashHandler.lastError);
				}
				return false;
			}
		} catch (Throwable th) {
			error = th;
			if (!activity.inBackground) {
				CrashHandler.recordError(error);
			}
			releaseCamera();
			return false;
		}
		return true;
	}

	/**
	 * Calls startCamera up to twice and reports success or failure to the listener.
	 */
	public final boolean tryStartCamera() {
		if (startCamera()) {
			if (listener != null) {
				listener.onSuccess();
				return true;
			}
		} else if (startCamera()) {
			if (listener != null) {
				listener.onSuccess();
				return true;
			}
		} else if (listener != null) {
			listener.onFailure();
		}
		return false;
	}

	public void resumePreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public void pausePreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	/**
	 * The next id comes from the doubled cameraIds list. For example, [0,1,0,1] with current id 1
	 * moves to 0. If the list is not yet built or the id is not in it, the next id is 0.
	 */
	public boolean switchCamera() {
		releaseCamera();
		cameraId = nextCameraId();
		return tryStartCamera();
	}

	/**
	 * Flash counts as supported only if the device has a flash feature and the camera lists more
	 * than one flash mode, including torch or on.
	 */
	public boolean isFlashSupported() {
		try {
			if (!hasFlash) {
				return false;
			}
			if ((camera == null) || (cameraParameters == null)) {
				return false;
			}
			List<String> flashModes = cameraParameters.getSupportedFlashModes();
			if ((flashModes != null) && (flashModes.size() > 1)) {
				return (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) || flashModes.contains(Camera.Parameters.FLASH_MODE_ON));
			}
			return false;
		} catch (Throwable t) {
			CrashHandler.recordError(t);
		}
		return false;
	}

	/**
	 * torchOn ends up false even when the device has no flash or setting the mode fails, and
	 * errors are swallowed.
	 */
	public void turnFlashOff() {
		try {
			if (!hasFlash) {
				torchOn = false;
				return;
			}
			if ((camera == null) || (cameraParameters == null)) {
				torchOn = false;
				return;
			}
			List<String> flashModes = cameraParameters.getSupportedFlashModes();
			if ((flashModes != null) && (flashModes.size() > 1)) {
				if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
					cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
				camera.setParameters(cameraParameters);
			}
		} catch (Throwable ignored) {
		}
		torchOn = false;
	}

	/**
	 * Prefers torch mode and falls back to flash-on. torchOn becomes true only after setParameters
	 * succeeds.
	 */
	public boolean turnTorchOn() {
		try {
			if (!hasFlash) {
				torchOn = false;
				return false;
			}
			if ((camera == null) || (cameraParameters == null)) {
				torchOn = false;
				return false;
			}
			List<String> flashModes = cameraParameters.getSupportedFlashModes();
			if ((flashModes != null) && (flashModes.size() > 1)) {
				if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				} else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
					cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				} else {
					torchOn = false;
					return false;
				}
				camera.setParameters(cameraParameters);
			} else {
				torchOn = false;
				return false;
			}
		} catch (Throwable th) {
			torchOn = false;
			return false;
		}
		torchOn = true;
		return true;
	}

	public int getDisplayRotation() {
		return displayRotation;
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * Reports no flash while the preview is disabled, whatever the camera supports.
	 */
	public boolean isFlashAvailable() {
		if (isPreviewDisabled()) {
			return false;
		}
		return flashSupported;
	}

	public int getCameraId() {
		return cameraId;
	}

	public Camera.Parameters getParameters() {
		return cameraParameters;
	}

	/**
	 * Runs only while cameraIds is null or empty. With the wide-angle preference off, only the
	 * first back camera and the first front camera are kept. With it on, every camera facing each
	 * way is kept. Cameras whose info fails are skipped and recorded.
	 */
	public final void buildCameraList() {
		if ((cameraIds == null) || cameraIds.isEmpty()) {

			// Fill camera lists
			int numberOfCameras = Camera.getNumberOfCameras();
			boolean useAllCameras = AppPreferences.isUseWideAngleCameras();
			if (numberOfCameras > 0) {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				for (int ii = 0; ii < numberOfCameras; ii++) {
					try {
						Camera.getCameraInfo(ii, cameraInfo);
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
							if (backCameraIds.isEmpty() || useAllCameras) {
								backCameraIds.add(ii);
							}
						} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							if (frontCameraIds.isEmpty() || useAllCameras) {
								frontCameraIds.add(ii);
							}
						}
					} catch (Throwable th) {
						CrashHandler.recordError(th);
					}
				}
			}

			// Merge back and front camera lists
			cameraIds = new ArrayList<>();
			cameraIds.addAll(backCameraIds);
			cameraIds.addAll(frontCameraIds);
			// Repeating both lists means the entry after any id in the first half exists. For back
			// [0,2] and front [1] the list is [0,2,1,0,2,1].
			cameraIds.addAll(backCameraIds);
			cameraIds.addAll(frontCameraIds);

			boolean multipleCamerasFound = ((backCameraIds.size() > 1) || (frontCameraIds.size() > 1));

			// The preference is set once more than one camera faces either way.
			if (multipleCamerasFound && !AppPreferences.hasWideAngleCameras()) {
				AppPreferences.setHasWideAngleCameras(true);
			}
		}
	}

	public int getBrightness() {
		return brightness;
	}

	public int getPreviewWidth() {
		if (previewSize == null) {
			return 0;
		}
		return previewSize.width;
	}

	/**
	 * Returns the id after the first match of cameraId in cameraIds, so the order runs back ids
	 * then front ids and wraps around. An empty list, a missing id or any error gives 0.
	 */
	public final int nextCameraId() {
		try {
			int cameraId = this.cameraId;
			for (int ii = 0; ii < cameraIds.size(); ii++) {
				if (cameraIds.get(ii) == cameraId) {
					return cameraIds.get(ii + 1);
				}
			}
		} catch (Throwable t) {
			return 0;
		}
		return 0;
	}

	public int getCameraCount() {
		return backCameraIds.size() + frontCameraIds.size();
	}

	public int getPreviewHeight() {
		if (previewSize == null) {
			return 0;
		}
		return previewSize.height;
	}

	/**
	 * Returns "WIDTHxHEIGHT" strings such as "1280x720" in supportedSizes order, without
	 * duplicates. The list is cached until startCamera clears it, and an error gives a new empty
	 * list.
	 */
	public ArrayList<String> getResolutions() {
		try {
			if ((resolutionStrings == null) || resolutionStrings.isEmpty()) {
				List<CameraController.PreviewSize> availableSizes = getSupportedSizes();
				int numSizes = availableSizes == null ? 0 : availableSizes.size();
				resolutionStrings = new ArrayList<>(numSizes);
				if (availableSizes != null) for (int ii = 0; ii < availableSizes.size(); ii++) {
					String resolutionStr = availableSizes.get(ii).width + "x" + availableSizes.get(ii).height;
					if (!resolutionStrings.contains(resolutionStr)) {
						resolutionStrings.add(resolutionStr);
					}
				}
			}
			return resolutionStrings;
		} catch (Throwable ignored) {
		}
		return new ArrayList<>();
	}

	public int getZoom() {
		try {
			if (cameraParameters == null) {
				return 0;
			}
			// -1 means the camera has no zoom, while 0 is also returned before any parameters
			// exist.
			return cameraParameters.isZoomSupported() ? zoom : -1;
		} catch (Throwable th) {
			return 0;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Runs only once per ready surface, and not while the preview is paused. The start happens
		// on a worker thread.
		if (surfaceReady || isPreviewDisabled()) {
			return;
		}
		surfaceReady = true;
		ThreadPoolHelper.submitTask(this::startCameraAsync);
	}

	public boolean isBackCameraInUse() {
		return backCameraInUse;
	}

	public final void startCameraAsync() {
		if (startCamera()) {
			if (listener != null) {
				listener.onSuccess();
			}
		} else if (listener != null) {
			listener.onFailure();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Like openFrontCamera, but tries id 0 first and then scans for back-facing cameras. Success
	 * sets backCameraInUse.
	 */
	@SuppressWarnings("deprecation")
	public final Camera openBackCamera() {
		Camera backCamera = null;
		try {
			backCamera = Camera.open(0);
			cameraId = 0;
			backCameraInUse = true;
			AppPreferences.setLastCameraOpenedId(cameraId);
		} catch (Throwable ignored) {
		}

		// Enumerate cameras if didn't work
		if (backCamera == null) {
			try {
				int cameraCount = Camera.getNumberOfCameras();
				if (cameraCount > 0) {
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					for (int ii = 0; ii < cameraCount; ii++) {
						Camera.getCameraInfo(ii, cameraInfo);
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
							try {
								backCamera = Camera.open(ii);
								cameraId = ii;
								backCameraInUse = true;
								AppPreferences.setLastCameraOpenedId(cameraId);
								break;
							} catch (Throwable tt) {
								CrashHandler.lastError = tt;
							}
						}
					}
				}
			} catch (Throwable tt) {
				CrashHandler.lastError = tt;
			}
		}
		return backCamera;
	}

	/**
	 * Try to open the currently selected camera using open(id),
	 * starting with the current camera and cycling through all camera ids, then
	 * back-facing cameras, then front-facing cameras, then open() without camera id.
	 *
	 * @return Camera
	 */
	public final Camera openAnyCamera() {
		Camera anyCamera = null;
		buildCameraList();

		// Try the currently selected camera using open(id)
		anyCamera = openCameraById();

		// Cycle through all cameras using open(id)
		if (anyCamera == null) {
			// Runs one fewer time than the list length, and nextCameraId moves cameraId forward
			// each time. With [0,1,0,1] and a start at 0, it tries 1, 0 and then 1.
			for (int ii = 0; ii < cameraIds.size() - 1; ii++) {
				cameraId = nextCameraId();
				anyCamera = openCameraById();
				if (anyCamera != null) {
					break;
				}
			}
		}

		// Try open(0)
		if (anyCamera == null) {
			anyCamera = openBackCamera();
		}

		// Try open(1)
		if (anyCamera == null) {
			anyCamera = openFrontCamera();
		}

		// Try camera open() function
		if (anyCamera == null) {
			try {
				anyCamera = Camera.open();
				if (anyCamera != null) {
					cameraId = 0;
					AppPreferences.setLastCameraOpenedId(cameraId);
				}
			} catch (Throwable tt) {
				// With no cameras listed, a failure of the default open is not recorded.
				if (!cameraIds.isEmpty()) {
					CrashHandler.lastError = tt;
				}
			}
		}
		return anyCamera;
	}

	/**
	 * Opens the camera at cameraId only if buildCameraList found at least one camera.
	 * backCameraInUse is updated only when the id is in one of the facing lists. Failures are
	 * stored, and the result is null.
	 */
	public final Camera openCameraById() {
		Camera tryCamera = null;
		try {
			if (getCameraCount() > 0) {
				tryCamera = Camera.open(cameraId);
				AppPreferences.setLastCameraOpenedId(cameraId);
				if (backCameraIds.contains(cameraId)) {
					backCameraInUse = true;
				} else {
					if (frontCameraIds.contains(cameraId)) {
						backCameraInUse = false;
					}
				}
			}
		} catch (Throwable th) {
			CrashHandler.lastError = th;
		}
		return tryCamera;
	}

	/**
	 * Receives the result of each start attempt made by tryStartCamera, startCameraAsync or
	 * restorePreviewSize.
	 */
	public interface CameraCallback {
		void onSuccess();
		void onFailure();
	}
}
