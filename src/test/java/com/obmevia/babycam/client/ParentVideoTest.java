package com.obmevia.babycam.client;

import static com.obmevia.babycam.client.ParentControlsTest.nextScreen;
import static com.obmevia.babycam.client.ParentControlsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.server.BabySide;
import com.obmevia.babycam.server.ServerActivity;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.AppPreferences;
import unnamed.RecordingState;

/**
 * Both sides on this machine: the parent's record button starts the baby side's MediaRecorder
 * (Robolectric's), a second press stops it (STOP_AND_DOWNLOAD), and the video is downloaded
 * (/api-stream/v1/download-video) into the parent's Movies/BabyCam; the baby side's storage check
 * stops a recording when space runs out.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentVideoTest {

    /**
     * Stops the auxiliary servers this test's baby side started, so they don't carry into the next
     * test.
     */
    @After
    public void stopServers() {
        AppState.stopAuxServers();
    }

    @Test
    public void parentRecordsAndDownloadsBabyVideo() throws Exception {
        // Each screen gets a context of its own on the display, as on a phone (the baby's recorder asks it for the rotation).
        System.setProperty("robolectric.createActivityContexts", "true");
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        BabySide.backCamera();
        BabySide.onWifi();
        // 4 GB free on both phones; the baby's camera records 720p.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 1_000_000, 1_000_000);
        // Camera 0's 720p profile is 30 s, MPEG-4/H.264 at 4 Mbit/s and 30 fps, 1280×720, with
        // mono AAC at 96 kbit/s and 44.1 kHz. The width assertion below checks the recorder took
        // it.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4,
                        MediaRecorder.VideoEncoder.H264, 4_000_000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96_000, 44_100, 1));
        // Port 0 picks a free loopback port. The socket closes at the end of the try so the baby
        // side can bind that port.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            AppPreferences.setPort(free.getLocalPort());
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_button).performClick();
        ServerActivity baby = BabySide.show(nextScreen(main));
        waitFor(() -> baby.cameraController != null && baby.cameraController.getCamera() != null);
        ClientChooseActivity choose = Robolectric.buildActivity(ClientChooseActivity.class).setup().get();
        // Discards whatever the choose screen started on creation, so nextScreen returns the
        // screen that connectToAddress starts.
        shadowOf(choose).getNextStartedActivity();
        choose.connectToAddress("127.0.0.1");
        ClientActivity parent = Robolectric.buildActivity(ClientActivity.class, nextScreen(choose)).setup().get();

        // The first press starts the baby's recorder at the camera's 720p profile into Movies/BabyCam.
        parent.findViewById(R.id.record_button).performClick();
        waitFor(() -> parent.recordingVideo);
        ShadowMediaRecorder recording = shadowOf(RecordingState.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
        assertEquals(1280, recording.getVideoWidth());
        // The baby's file must be the only Movies/BabyCam row at this point.
        Uri babyFile = movie(media, 1);
        // The recorder writes to its output as a device's would.
        byte[] video = new byte[300_000];
        // A fixed seed makes the 300,000 bytes the same on every run.
        new Random(14).nextBytes(video);
        try (FileOutputStream out = new FileOutputStream(recording.getOutputFileDescriptor())) {
            out.write(video);
        }

        // The second press stops the recording; the parent downloads and publishes it, the baby's copy goes.
        parent.findViewById(R.id.record_button).performClick();
        // All four must hold: recording off, the baby's row deleted, exactly one row left (the
        // parent's download), and that row published (IS_PENDING 0).
        waitFor(() -> !parent.recordingVideo && !media.rows.containsKey(babyFile) && media.rows.size() == 1
                && media.rows.values().iterator().next().getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
        assertNull(RecordingState.recorder);
        // The one Movies/BabyCam row is now the parent's copy, which must match byte for byte.
        assertArrayEquals(video, Files.readAllBytes(media.files.get(movie(media, 1)).toPath()));

        // The baby side's storage check stops a second recording at 100 MB free and keeps it on the baby's phone.
        parent.findViewById(R.id.record_button).performClick();
        waitFor(() -> parent.recordingVideo);
        // One row is the first download, so the second recording's row is the newest of two.
        Uri kept = movie(media, 2);
        // 20,000 blocks × 4,096 bytes is about 82 MB, under the 100 MB at which the check stops a
        // recording.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 20_000, 20_000);
        // Runs the baby side's periodic work directly instead of waiting for its timer.
        baby.runPeriodicTasks();
        assertNull(RecordingState.recorder);
        // The kept recording is published on the baby's phone, not left pending.
        assertEquals(Integer.valueOf(0), media.rows.get(kept).getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        // The status the parent polls every few seconds says so.
        assertFalse(baby.isRecordingVideo());
    }

    /** The newest of the rows under Movies/BabyCam, of the expected count. */
    private static Uri movie(MediaStoreStandIn media, int expected) {
        // Sorting by row id puts the newest last. String.valueOf turns a missing RELATIVE_PATH
        // into "null", which never matches.
        List<Uri> movies = media.rows.keySet().stream().sorted(Comparator.comparingLong(ContentUris::parseId))
                .filter(uri -> String.valueOf(media.rows.get(uri).getAsString(MediaStore.MediaColumns.RELATIVE_PATH)).startsWith("Movies/BabyCam"))
                .collect(Collectors.toList());
        assertEquals(expected, movies.size());
        return movies.get(expected - 1);
    }
}
