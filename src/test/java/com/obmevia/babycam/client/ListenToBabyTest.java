package com.obmevia.babycam.client;

import static com.obmevia.babycam.client.ParentControlsTest.nextScreen;
import static com.obmevia.babycam.client.ParentControlsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.Camera;

import com.google.common.primitives.Bytes;
import com.obmevia.babycam.AppState;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.server.BabySide;
import com.obmevia.babycam.server.ServerActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppPreferences;
import unnamed.AudioBabyRecorder;

/**
 * Both sides on this machine: the baby side's microphone (Robolectric's AudioRecord, fed a tone or
 * silence) is sent over UDP to the parent; sound alerts stay quiet in silence and ring at the tone,
 * and the listen button plays the tone on the parent's AudioTrack and in the HTTP audio stream.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenToBabyTest {

    private static final ByteArrayOutputStream PLAYED = new ByteArrayOutputStream();
    private volatile boolean loud = false;

    @After
    public void stopAll() {
        AppState.stopAuxServers();
        AppState.stopAudioServices();
    }

    @Test
    public void babysMicrophoneRaisesAlertsAndIsHeard() throws Exception {
        byte[] tone = new byte[500];
        for (int i = 0; i < tone.length; i += 2) {
            tone[i + 1] = (byte) ((i / 2) % 50 < 25 ? 0x2e : 0xd2);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        microphoneHears(() -> loud ? tone : new byte[500]);
        ClientActivity parent = startBothSides();

        // Sound alerts, answering at once as the setting allows: silence raises none, the tone does.
        AppPreferences.putBoolean(AppPreferences.INSTANT_ALERT, true, true);
        parent.findViewById(R.id.sound_alert_button).performClick();
        waitFor(() -> ClientActivity.localAudioActive && AudioBabyRecorder.isRunning());
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertFalse("silence raises an alert", AppState.connectivityWatcher.dialogShown);
        loud = true;
        waitFor(() -> AppState.connectivityWatcher.dialogShown);
        AppState.connectivityWatcher.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ClientActivity.localAudioActive && !AudioBabyRecorder.isRunning());

        // Listening: the tone fed to the baby's microphone is played on the parent's speaker.
        parent.findViewById(R.id.start_audio_button).performClick();
        waitFor(() -> played(tone));
        waitFor(() -> parent.levelBar1.getProgress() > 0);
        assertTrue("the level bar is hidden", parent.levelBar1.isShown());
        // The HTTP audio stream gives the same samples after its WAV header.
        URLConnection stream = new URL("http://127.0.0.1:" + AppPreferences.getPort() + "/api-stream/v1/audio").openConnection();
        stream.setReadTimeout(5000);
        try (InputStream in = stream.getInputStream()) {
            byte[] head = in.readNBytes(4096);
            assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
            assertTrue(Bytes.indexOf(head, tone) >= 0);
        }
        parent.findViewById(R.id.start_audio_button).performClick();
        waitFor(() -> !ClientActivity.chromecastAudioActive && !AudioBabyRecorder.isRunning());
    }

    /** Robolectric's microphone hears the given samples, one 10 ms read at a time. */
    static void microphoneHears(Supplier<byte[]> samples) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                LockSupport.parkNanos(10_000_000);
                byte[] heard = samples.get();
                int n = Math.min(size, heard.length);
                System.arraycopy(heard, 0, audioData, offset, n);
                return n;
            }
        });
    }

    /** Whether a speaker (an AudioTrack of either side) has played these samples in a row. */
    static boolean played(byte[] samples) {
        synchronized (PLAYED) {
            return Bytes.indexOf(PLAYED.toByteArray(), samples) >= 0;
        }
    }

    /**
     * The baby side started from the main screen (on a port of its own), and the parent connected
     * to it at 127.0.0.1 until the baby side lists it.
     */
    static ClientActivity startBothSides() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (PLAYED) {
                PLAYED.write(data, 0, data.length);
            }
        });
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            AppPreferences.setPort(free.getLocalPort());
        }
        BabySide.onWifi();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_button).performClick();
        ServerActivity baby = BabySide.show(nextScreen(main));
        ClientChooseActivity choose = Robolectric.buildActivity(ClientChooseActivity.class).setup().get();
        shadowOf(choose).getNextStartedActivity();
        choose.connectToAddress("127.0.0.1");
        ClientActivity parent = Robolectric.buildActivity(ClientActivity.class, nextScreen(choose)).setup().get();
        // The parent learns from the baby side's status the address the baby side sees it at.
        waitFor(() -> "127.0.0.1".equals(parent.clientIp) && !baby.getConnectedDevicesList().isEmpty());
        // The parent's status poll restarts audio that is on at the parent and off on the baby; a
        // status answered between the baby's stop and the parent's handling of the stop reply (after
        // its 200 ms wait) would restart what a test stops, so the poll ends here.
        parent.stopCheckThread();
        return parent;
    }
}
