/*
 * Serves camera frames over HTTP, either as a multipart MJPEG stream or as a single JPEG snapshot.
 * openMjpegStream checks the request, then starts a worker that loops while the camera runs and
 * writes JPEG parts into a PipedOutputStream. The connected PipedInputStream is returned for the
 * HTTP layer to read. Frames come from captureJpeg, which rotates the activity's latest NV21
 * preview frame and compresses it into a per-thread buffer; while recording, the loop can use
 * takePicture instead. ServerActivity fields (frameFrozen, lastFrame, frame counters, remembered
 * frame size) and AppState client scores and levels drive pacing and recovery.
 */
package unnamed;

import com.obmevia.babycam.R;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.server.ServerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Properties;

/**
 * MJPEG streaming service for live camera video.
 * Handles multipart streaming and snapshot capture.
 */
public class MjpegStreamer {

	/**
	 * Each thread gets its own ExposedByteArrayStream, created with 80 * 1024 (81,920), so the
	 * snapshot path and each stream worker never encode into the same buffer. captureJpeg resets
	 * it before every encode.
	 */
	public static final ThreadLocal<ExposedByteArrayStream> jpegBuffers = new ThreadLocal<ExposedByteArrayStream>() {
		@Override public ExposedByteArrayStream initialValue() { return new ExposedByteArrayStream(80 * 1024); }
	};

	public MjpegStreamer() {
		super();
	}

	/**
	 * Checks the request and marks the app active. It stores the client's quality score, registers
	 * browser clients, then starts the frame worker and returns the pipe's read end. It returns
	 * null when setup fails or the worker is not started. A failed password check is rethrown,
	 * after a snackbar is shown for cast requests.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	public static InputStream openMjpegStream(final ServerActivity activity, Properties httpRequest, final Properties httpResponse) throws Exception {
		final String cameraId = httpRequest.getProperty("uuid");
		final String cameraQuality = httpRequest.getProperty("quality");
		final String castId = httpRequest.getProperty("chromecast"); // Video played by chromecast

		// ======= Check user password
		try {
			AppUtils.validateRequest(activity, httpRequest, httpResponse);
		} catch (Throwable th) {
			if (castId != null) {
				// Posted to the UI thread because the snackbar touches views.
				activity.runOnUiThread(() -> SnackbarHelper.showShortSnackbar(activity, "🔐❌ " + AppUtils.getStringSafe(R.string.PASSWORD_ERROR)));
			}
			throw th;
		}

		// Reset app status
		AppState.lastAlertMillis = System.currentTimeMillis();
		AppState.inBackground = false;

		final Boolean isCallTo1_1_1_1 = (cameraId == null);
		final Boolean isCallToCastTV = castId != null;

		final PipedInputStream pipedInput;
		boolean formServer;

		try {
			if (cameraQuality != null) {
				// The score is keyed by uuid, which may be null, and is later used as the JPEG
				// quality in writeFrameWithDelay. A non-numeric quality throws
				// NumberFormatException, which the outer catch records before returning null.
				AppState.putClientScore(cameraId, Integer.parseInt(cameraQuality));
			}

			if (isCallTo1_1_1_1 && !isCallToCastTV) {
				AppState.putClientName("1.1.1.1", "BabyCam Web", null);
				activity.updateClients();
			}

			// This boundary must match the one written before every part in writeFrameWithDelay
			// and writeJpegPart, or clients cannot split the frames.
			httpRequest.setProperty("mime", "multipart/x-mixed-replace; boundary=Ba4oTvQMY8ew04N8dcnM");

			// With a 16 KB pipe, writes block once the reader is 16 KB behind, which paces the
			// worker to the client's reading speed. Writer and reader must be on different
			// threads, which is why the writing happens in the pooled task.
			pipedInput = new PipedInputStream(16 * 1024);
			final PipedOutputStream pipedOutput = new PipedOutputStream(pipedInput);

			if (activity.frameFrozen) {
				ThreadPoolHelper.sleepMillis(2000L);
				activity.frameFrozen = false;
			}

			// Only the boolean result is used here: false turns the camera off and makes this
			// method return null instead of the pipe.
			formServer = ThreadPoolHelper.executeQuietly(() -> {
				Object takePictureLock = new Object();
				// aux.first counts takePicture failures in a row: success resets it to 0, and an
				// IOException sets it straight to 5, which stops takePicture use for this stream.
				// aux.second counts pictures since the last preview frame was written.
				IntPair aux = new IntPair();
				// Starting at 0 means the first pass writes a frame at once unless frameCount is
				// still 0.
				int lastPreviewFrameCount = 0;

				try {
					// The loop ends when the camera stops or the activity finishes. An IOException
					// from a write, such as after the reader closes its end, leaves the loop
					// through the outer catch.
					while (!activity.isCameraStopped() && !activity.isFinishing()) {
						final long now = System.currentTimeMillis();
						// Refreshed on every pass so the app stays marked active and in the
						// foreground for as long as a client is watching.
						AppState.lastAlertMillis = now;
						AppState.inBackground = false;
						final int frameCount = activity.frameCount;

						// A changed frameCount means the preview callback delivered a new frame
						// since the last write.
						if (lastPreviewFrameCount != frameCount) {
							aux.second = 0;
							writeFrameWithDelay(activity, cameraId, pipedOutput, now);
							lastPreviewFrameCount = frameCount;
						} else if (!RecordingState.recording) {
							// Wait up to 1 second for a fresh frame before falling back
							for (int i = 0; i < 20; i++) {
								ThreadPoolHelper.sleepMillis(50);
								final int newFrameCount = activity.frameCount;
								if (lastPreviewFrameCount != newFrameCount) {
									lastPreviewFrameCount = newFrameCount;
									break;
								}
							}
							// Written even when the 20 × 50 ms = 1 s wait times out, so a stalled
							// preview still resends its latest frame about once a second.
							aux.second = 0;
							writeFrameWithDelay(activity, cameraId, pipedOutput, now);
						} else if (activity.frameFrozen) {
							ThreadPoolHelper.sleepMillis(2000L);
							activity.frameFrozen = false;
						} else if (aux.second == 0 && !ScreenUtils.displayOn) {
							// Screen is off: send a preview frame instead of taking a picture
							ThreadPoolHelper.sleepMillis(500);
							writeFrameWithDelay(activity, cameraId, pipedOutput, now);
						} else {
							// Locks are taken in the order activity.lock, then takePictureLock.
							// The picture callback takes only takePictureLock, which wait(3000)
							// releases, so the callback can run while this thread still holds
							// activity.lock.
							synchronized (activity.lock) {
								synchronized (takePictureLock) {
									ThreadPoolHelper.sleepMillis(200);

									if (activity.frameFrozen) {
										ThreadPoolHelper.sleepMillis(4000L);
										activity.frameFrozen = false;
										// Leaving both synchronized blocks releases the locks, and
										// this skips both the write and the callback re-arm below.
										continue;
									}

									// takePicture is used only after fewer than 5 failures in a
									// row, with the screen on and recording active. Otherwise a
									// preview frame is sent. If the camera is stopped or missing,
									// nothing is written on this pass.
									if (aux.first < 5 && ScreenUtils.displayOn && RecordingState.recording) {
										if (!activity.isCameraStopped() && activity.cameraController.getCamera() != null) {
											try {
												// The JPEG callback moves its work to the thread
												// pool, writes the part, then paces like
												// writeFrameWithDelay. It notifies the waiting loop
												// on success and failure alike.
												activity.cameraController.getCamera().takePicture(null, null, (data, camera) -> ThreadPoolHelper.executeQuietly(() -> {

													synchronized (takePictureLock) {
														try {
															writeJpegPart(activity, pipedOutput, data);

															long elapsedTime = System.currentTimeMillis() - now;
															int cameraLevel = AppState.getClientLevel(cameraId);

															if (cameraLevel == 0) {
																ThreadPoolHelper.sleepMillis(100L - elapsedTime);
															} else {
																ThreadPoolHelper.sleepMillis(cameraLevel * 10L - elapsedTime);
															}

															// Success clears the failure count. A closed pipe
															// (IOException) jumps it to 5, and other errors add
															// one and back off 200 ms.
															aux.first = 0;
														} catch (IOException ioe) {
															aux.first = 5;
														} catch (Throwable th2) {
															aux.first++;
															ThreadPoolHelper.sleepMillis(200);
														}

														// Called inside the synchronized block, as notifyAll
														// requires, so the wait(3000) below can return
														// before its 3 s limit.
														takePictureLock.notifyAll();
													}
												}));

												// The wait returns on notify or after 3 s. Both
												// cases count a picture in aux.second.
												takePictureLock.wait(3000);
												aux.second++;
											} catch (Throwable th2) {
												aux.first++;
												writeFrameWithDelay(activity, cameraId, pipedOutput, now);
												ThreadPoolHelper.sleepMillis(2000L);
											}
										}
									} else {
										writeFrameWithDelay(activity, cameraId, pipedOutput, now);
									}
								}
							}

							// (int) (Math.random() * 10) + 1 gives a 1 to 10 ms pause.
							ThreadPoolHelper.sleepMillis((int) (Math.random() * 10) + 1);
							// Re-enable the preview callback if it is off
							if (!activity.isFinishing() && !activity.isCameraStopped()) {
								// If there is no frame or the callback is marked inactive, this
								// waits 2 s and re-registers the callback only if still no frame
								// has arrived.
								if (activity.lastFrame == null || !activity.cameraController.previewCallbackActive) {
									ThreadPoolHelper.sleepMillis(2000L);

									if (activity.lastFrame == null) {
										activity.cameraController.applyPreviewCallback(activity.previewCallback);
									}
								}
							}
						}
					}// End While

					// Close pipes
					pipedInput.close();
					pipedOutput.close();
					// Remove/free clients
					AppState.removeClientScore(cameraId);
					AppState.removeClientLevel(cameraId);

					if (isCallTo1_1_1_1) {
						AppState.closeClient("1.1.1.1");
						activity.updateClients();
					}
				} catch (Throwable th) {
					// Close pipes
					try {
						// Close errors are ignored so the client entries below are still removed.
						pipedInput.close();
						pipedOutput.close();
					} catch (Throwable th2) {
						// No error handling
					}
					// Remove/free clients
					AppState.removeClientScore(cameraId);
					AppState.removeClientLevel(cameraId);

					if (isCallTo1_1_1_1) {
						AppState.closeClient("1.1.1.1");
						activity.updateClients();
					}
				}
			});

			if (!formServer) {
				// Stream could not be started
				CameraToggle.cameraOff(activity);
			}
		} catch (Throwable th) {
			// Any setup failure is recorded and turned into null; only the password failure above
			// reaches the caller. Setup failures include a bad quality number and pipe creation
			// errors.
			CrashHandler.recordError(th);
			return null;
		}

		if (formServer) {
			return pipedInput;
		}

		return null;
	}

	/**
	 * Take a snapshot from camera and return JPEG bytes.
	 */
	public static byte[] takeSnapshot(final ServerActivity activity, final Properties httpRequest, final Properties httpResponse, final boolean freeCam) throws Exception {
		// Returns one JPEG of the current preview, or null when the activity is null, the camera
		// is stopped, or two captures fail. freeCam skips the password check. This method has no
		// catch, so a non-numeric quality throws to the caller.
		final String quality = httpRequest.getProperty("quality");
		final String chromecast = httpRequest.getProperty("chromecast");
		final String downloadSnapshot = httpRequest.getProperty("download");

		if (activity == null) {
			return null;
		}

		// ======= Check user password
		if (!freeCam) {
			try {
				AppUtils.validateRequest(activity, httpRequest, httpResponse);
			} catch (Throwable th) {
				if (chromecast != null) {
					activity.runOnUiThread(() -> SnackbarHelper.showShortSnackbar(activity, "🔐❌ " + AppUtils.getStringSafe(R.string.PASSWORD_ERROR)));
				}
				throw th;
			}
		}

		// Reset app status
		AppState.lastAlertMillis = System.currentTimeMillis();
		AppState.inBackground = false;

		// ======= Ask the client to download the snapshot
		if (downloadSnapshot != null) {
			// Set before the capture, so the header is present even when the snapshot then comes
			// back null.
			httpRequest.setProperty("content-disposition", "attachment; filename=BabyCam-" + CameraUtils.createTimestamp() + ".jpg");
		}

		if (activity.isCameraStopped()) {
			return null;
		}

		final int jpegQuality = quality != null ? Integer.parseInt(quality) : 50;
		byte[] jpeg = captureJpeg(activity, jpegQuality);

		// Retry once
		if (jpeg == null) {
			// A second call can succeed once the first has re-armed the preview callback or
			// cleared frameFrozen.
			jpeg = captureJpeg(activity, jpegQuality);
		}

		if (jpeg != null) {
			httpRequest.setProperty("mime", "image/jpeg");
			return jpeg;
		}

		return null;
	}

	/**
	 * Captures at the client's stored score as quality and writes one multipart part. It then
	 * sleeps so the frame takes its target time from startTime: 100 ms at level 0, otherwise level
	 * × 10 ms. For example, level 20 with 75 ms already spent sleeps 200 - 75 = 125 ms. If the
	 * capture fails, nothing is written and there is no sleep.
	 */
	public static void writeFrameWithDelay(final ServerActivity activity, final String clientUUID, final PipedOutputStream output, final long startTime) throws IOException {

		byte[] jpeg = captureJpeg(activity, AppState.getClientScore(clientUUID));

		if (jpeg != null) {
			// Part header
			AudioUtils.writeAscii(output, "\r\n--Ba4oTvQMY8ew04N8dcnM\r\n");
			// Each part is a CRLF, the boundary line, Content-Type and Content-Length headers, a
			// blank line, then the JPEG bytes.
			AudioUtils.writeAscii(output, "Content-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n");
			// jpeg
			output.write(jpeg);

			long elapsedTime = System.currentTimeMillis() - startTime;
			final int cameraLevel = AppState.getClientLevel(clientUUID);

			if (cameraLevel == 0) {
				ThreadPoolHelper.sleepMillis(100L - elapsedTime);
			} else {
				ThreadPoolHelper.sleepMillis(cameraLevel * 10L - elapsedTime);
			}
		}
	}

	/**
	 * Encodes the current camera preview frame to JPEG, handling frame-freeze, camera
	 * reconnect, orientation correction and retry logic.
	 * @param activity  server activity (camera, streaming, orientation state)
	 * @param quality   JPEG compression quality 0-100
	 * @return JPEG bytes, or {@code null} on any failure
	 */
	public static byte[] captureJpeg(final ServerActivity activity, final int quality) {
		// The second clause reduces to lastFrame == null. So this waits 2 s when the camera is
		// stopped or no frame exists yet, clearing frameFrozen if it was set.
		if (activity.isCameraStopped() || (!activity.isCameraStopped() && activity.lastFrame == null)) {
			if (activity.frameFrozen) {
				ThreadPoolHelper.sleepMillis(2000L);
				activity.frameFrozen = false;
			} else {
				ThreadPoolHelper.sleepMillis(2000L);
			}
		}

		if (activity.isCameraStopped()) {
			return null;
		}

		// =================================================================================================
		// 2 - Try to restore the callback
		// =================================================================================================
		if (activity.cameraController != null && activity.cameraController.getCamera() != null) {
			// Disabled callback, you must re-enable it
			if (!activity.cameraController.isPreviewDisabled() && !activity.cameraController.previewCallbackActive) {
				if (activity.frameFrozen) {
					ThreadPoolHelper.sleepMillis(2000L);
					activity.frameFrozen = false;
				}

				// Checked again because the sleep above gives the controller or camera time to be
				// released.
				if (activity.cameraController != null && activity.cameraController.getCamera() != null && !activity.cameraController.isPreviewDisabled()) {
					if (!activity.cameraController.previewCallbackActive) {
						activity.cameraController.applyPreviewCallback(activity.previewCallback);
					}
				}
			}
		}

		// =================================================================================================
		// 3 - Wait for camera
		// =================================================================================================
		if (activity.cameraController == null || activity.cameraController.getCamera() == null || activity.lastFrame == null) {
			if (activity.frameFrozen) {
				ThreadPoolHelper.sleepMillis(2000L);
				activity.frameFrozen = false;
			}

			// Wait up to 5 seconds for a preview frame
			int counter = 0;
			// counter runs from 0 through 50, so this makes up to 51 sleeps of 100 ms, about 5.1
			// s.
			while (counter <= 50 && activity.lastFrame == null) {
				ThreadPoolHelper.sleepMillis(100);
				counter++;
			}

			// If preview is not disabled and the frame is still missing, this waits another 2 + 3
			// s. If it is still missing then, the camera is turned off and null is returned. With
			// preview disabled it falls through to the lastFrame null check below.
			if (activity.cameraController == null || !activity.cameraController.isPreviewDisabled()) {
				if (activity.cameraController == null || activity.cameraController.getCamera() == null || activity.lastFrame == null) {
					ThreadPoolHelper.sleepMillis(2000L);

					if (activity.frameFrozen) {
						activity.frameFrozen = false;
					}

					ThreadPoolHelper.sleepMillis(3000L);

					if (activity.cameraController == null || activity.cameraController.getCamera() == null || activity.lastFrame == null) {
						CameraToggle.cameraOff(activity);
						activity.frameFrozen = false;
						return null;
					}
				}
			}
		}

		if (activity.cameraWorking) {
			if (activity.frameFrozen) {
				ThreadPoolHelper.sleepMillis(2000L);
				activity.frameFrozen = false;
			}

			if (activity.restartRequested) {
				ThreadPoolHelper.sleepMillis(2000L);
				activity.restartRequested = false;
			}
		} else {
			activity.isCameraWorking();

			if (activity.frameFrozen) {
				ThreadPoolHelper.sleepMillis(2000L);
				activity.frameFrozen = false;
			}
		}

		// =================================================================================================
		// 4 - Take the latest preview frame
		// =================================================================================================
		byte[] currentFrame;
		// These are the unrotated preview dimensions; they are swapped below for 90 and 270 degree
		// turns.
		int milestoneWidth = activity.cameraController.getPreviewWidth();
		int milestoneHeight = activity.cameraController.getPreviewHeight();

		if (activity.lastFrame == null) {
			return null;
		}

		if (activity.isCameraStopped()) {
			return null;
		}

		// The field is read once into a local and checked again, since the preview callback can
		// replace it after the checks above.
		currentFrame = activity.lastFrame;
		if (currentFrame == null) {
			return null;
		}

		int currentOrientation;

		try {
			// Rotate the preview frame to match the screen rotation
			int displayRotation = ScreenUtils.getRotation2(activity, activity.isInPictureInPicture);
			// At rotation 0, the front camera turns 270 and the back camera 90. At rotation 2 it
			// is the other way round, and both swap width and height. Rotation 3 turns 180 with no
			// swap, and any other value leaves the frame as it is. Example: a 640×480 back-camera
			// frame at rotation 0 is turned 90 and encoded as 480×640.
			currentOrientation = 270;
			switch (displayRotation) {
				case 0:
					if (activity.cameraController.isBackCameraInUse()) {
						currentOrientation = 90;
					}
					currentFrame = CameraUtils.rotateNv21(currentFrame, milestoneWidth, milestoneHeight, currentOrientation);
					// Swap preview size
					{
						int tmp = milestoneWidth;
						milestoneWidth = milestoneHeight;
						milestoneHeight = tmp;
					}
					break;
				case 2:
					if (!activity.cameraController.isBackCameraInUse()) {
						currentOrientation = 90;
					}
					currentFrame = CameraUtils.rotateNv21(currentFrame, milestoneWidth, milestoneHeight, currentOrientation);
					// Swap preview size
					{
						int tmp = milestoneWidth;
						milestoneWidth = milestoneHeight;
						milestoneHeight = tmp;
					}
					break;
				case 3:
					currentOrientation = 180;
					currentFrame = CameraUtils.rotateNv21(currentFrame, milestoneWidth, milestoneHeight, 180);
					break;
				default:
					currentOrientation = 0;
					break;
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			// An index failure drops this frame after a 1 s pause. activity.retryCount keeps
			// counting across calls. Once it passes 15, the camera is turned off, a 10 s error
			// snackbar is shown on the main thread and the count restarts.
			activity.retryCount++;
			CrashHandler.setCustomValue("errorsArrayIndexOutOfBoundsException", String.valueOf(activity.retryCount));

			ThreadPoolHelper.sleepMillis(1000);

			if (activity.retryCount > 15) {
				CrashHandler.recordError(ex);
				CameraToggle.cameraOff(activity);
				activity.runOnMainThread(() -> activity.infoSnackbar = SnackbarHelper.showSnackbarWithDuration(activity, AppUtils.getStringSafe(R.string.CAMERA_ERROR), 10_000));
				activity.retryCount = 0;
			}

			return null;
		} catch (Throwable th) {
			CrashHandler.recordError(th);
			// The frame is encoded unrotated. Width and height are still unswapped because each
			// swap comes after its rotate call.
			currentOrientation = 0;
		}

		if (activity.isCameraStopped()) {
			return null;
		}

		boolean retSav;
		int contLastFrame = currentFrame.length;
		// Whether the frame size and orientation are remembered for the next frame
		boolean updateLastFrameInfo = true;

		// Reset before encoding so bytes from this thread's previous frame are not kept in front
		// of the new JPEG.
		final ExposedByteArrayStream out = jpegBuffers.get();
		out.reset();

		try {
			// These frozen-frame exits return before the failure counter below, so they never
			// count toward turning the camera off.
			if (activity.frameFrozen) {
				ThreadPoolHelper.sleepMillis(2000L);
				activity.frameFrozen = false;
				return null;
			}

			// =================================================================================================
			// 5 - Encode last frame to jpeg
			// =================================================================================================
			if (activity.selectedCameraId != currentOrientation) {
				YuvImage image = new YuvImage(currentFrame, ImageFormat.NV21, milestoneWidth, milestoneHeight, null);

				if (activity.frameFrozen) {
					ThreadPoolHelper.sleepMillis(2000L);
					activity.frameFrozen = false;
					return null;
				}

				retSav = image.compressToJpeg(new Rect(0, 0, milestoneWidth, milestoneHeight), quality, out);
			} else if (contLastFrame == activity.errorCount && milestoneWidth != activity.restartCount && milestoneHeight != activity.warningCount) {
				// Same frame length but other dimensions: encode with the previous dimensions
				YuvImage image = new YuvImage(currentFrame, ImageFormat.NV21, activity.restartCount, activity.warningCount, null);

				if (activity.frameFrozen) {
					ThreadPoolHelper.sleepMillis(2000L);
					activity.frameFrozen = false;
					return null;
				}

				// Same orientation and byte length, but both sides differ. Example: remembered
				// 480×640, now 640×480, both 460,800 bytes, so the frame is encoded as 480×640.
				// This path sleeps 1 s and keeps the remembered values unchanged.
				retSav = image.compressToJpeg(new Rect(0, 0, activity.restartCount, activity.warningCount), quality, out);
				ThreadPoolHelper.sleepMillis(1000);
				updateLastFrameInfo = false;
			} else {
				YuvImage image = new YuvImage(currentFrame, ImageFormat.NV21, milestoneWidth, milestoneHeight, null);

				if (activity.frameFrozen) {
					ThreadPoolHelper.sleepMillis(2000L);
					activity.frameFrozen = false;
					return null;
				}

				retSav = image.compressToJpeg(new Rect(0, 0, milestoneWidth, milestoneHeight), quality, out);
			}
		} catch (Throwable e) {
			CrashHandler.recordError(e);
			retSav = false;
		}

		if (retSav) {
			if (updateLastFrameInfo) {
				activity.errorCount = contLastFrame;
				activity.restartCount = milestoneWidth;
				activity.warningCount = milestoneHeight;
				activity.selectedCameraId = currentOrientation;
			}

			// Any successful encode clears the run of failures counted below.
			activity.pendingCount = 0;
			return out.getBuffer();
		}

		activity.pendingCount++;

		// Failed encodes are counted across calls. The 11th in a row (count > 10) resets the
		// count, turns the camera off and records an error.
		if (activity.pendingCount > 10) {
			activity.pendingCount = 0;
			CameraToggle.cameraOff(activity);
			CrashHandler.recordError(new Exception("counterImagesKO == 10"));
		}

		return null;
	}

	/**
	 * Writes a takePicture JPEG as one part with the same boundary as writeFrameWithDelay, without
	 * pacing, because the caller sleeps. secondaryFrameCount goes up before writing, so it also
	 * counts parts whose write then fails.
	 */
	public static void writeJpegPart(final ServerActivity activity, final PipedOutputStream output, final byte[] jpeg) throws IOException {
		++activity.secondaryFrameCount;
		// Part header
		AudioUtils.writeAscii(output, "\r\n--Ba4oTvQMY8ew04N8dcnM\r\n");
		AudioUtils.writeAscii(output, "Content-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n");
		// jpeg
		output.write(jpeg);
	}
}
