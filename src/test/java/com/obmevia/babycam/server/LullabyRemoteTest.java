package com.obmevia.babycam.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.client.ClientChooseActivity;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.AppPreferences;
import unnamed.LullabyController2;
import unnamed.LullabyPlayer;

/**
 * Both sides on this machine: the baby side imports two lullabies on its lullaby screen, and the
 * parent's lullaby controls (next, previous, volume, start/stop) reach the baby side over
 * /api/v1/lullaby/... on loopback; the parent's screen shows the baby side's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class LullabyRemoteTest {

    @After
    public void stopServers() {
        AppState.stopAuxServers();
    }

    @Test
    public void parentControlsLullabiesOnBabySide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BabySide.backCamera();
        BabySide.onWifi();
        // A free port of this machine, so that no other baby side answers in its place.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            AppPreferences.setPort(free.getLocalPort());
        }
        // Every sound the baby phone opens lasts ten minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_button).performClick();
        ServerActivity baby = BabySide.show(nextScreen(main));
        waitFor(() -> baby.cameraController != null && baby.cameraController.getCamera() != null);

        // Baby side: the lullaby screen imports two files picked by the user.
        baby.findViewById(R.id.lullaby_button).performClick();
        Intent toLullabies = nextScreen(baby);
        assertEquals(LullabyActivity.class.getName(), toLullabies.getComponent().getClassName());
        LullabyActivity lullabies = Robolectric.buildActivity(LullabyActivity.class, toLullabies).setup().get();
        lullabies.findViewById(R.id.button_add).performClick();
        // The picker's intent is needed to deliver the result to the same request.
        Intent picker = shadowOf(lullabies).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        // Two URIs in one ClipData is the multi-select form of the result; the label is left
        // empty.
        ClipData clip = ClipData.newRawUri("", Uri.parse("file:///sdcard/Music/a_moon.mp3"));
        clip.addItem(new ClipData.Item(Uri.parse("file:///sdcard/Music/b_stars.mp3")));
        picked.setClipData(clip);
        shadowOf(lullabies).receiveResult(picker, Activity.RESULT_OK, picked);
        // The first imported file becomes the current track.
        waitFor(() -> "a_moon.mp3".equals(LullabyPlayer.getCurrentFileName()));
        assertEquals(2, lullabies.adapter.getItemCount());

        // Parent side connects to the baby side on loopback.
        ClientChooseActivity choose = Robolectric.buildActivity(ClientChooseActivity.class).setup().get();
        // Drains what the choose screen started by itself, so the next intent is the client
        // screen.
        shadowOf(choose).getNextStartedActivity();
        choose.connectToAddress("127.0.0.1");
        Intent toClient = nextScreen(choose);
        assertNotNull(toClient);
        ClientActivity parent = Robolectric.buildActivity(ClientActivity.class, toClient).setup().get();

        // Next, then previous: the baby side changes track and the parent's screen shows its title.
        parent.findViewById(R.id.lullaby_settings_button).performClick();
        waitFor(() -> "b_stars.mp3".equals(LullabyPlayer.getCurrentFileName()));
        // The baby side changes first; the parent's title only follows when the reply arrives.
        waitFor(() -> "b_stars.mp3".equals(parent.currentSoundName));

        parent.findViewById(R.id.lullaby_timer_button).performClick();
        waitFor(() -> "a_moon.mp3".equals(LullabyPlayer.getCurrentFileName()));
        waitFor(() -> "a_moon.mp3".equals(parent.currentSoundName));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 40 on the slider is expected as 40 % of the stream maximum, e.g. max 15 → (int)(15 ×
        // 0.4f) = 6.
        parent.thresholdSlider.setValue(40);
        // What the parent's lullaby volume slider sends when the finger lifts.
        LullabyController2.changeVolume(parent);
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == (int) (max * 0.4f));

        // Start/stop: the baby side stops, and the parent's screen shows it stopped.
        parent.findViewById(R.id.lullaby_button).performLongClick();
        waitFor(() -> !LullabyPlayer.isPlaying());
        waitFor(() -> !parent.soundActive);
    }

    /**
     * A 15 s real-time deadline; each round also advances the main looper 100 ms.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        // Checked once more after the deadline, so a condition met in the last round still passes.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the first started intent that names a component, skipping ones without; null after
     * 15 s.
     */
    static Intent nextScreen(Activity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(30);
        }
        return null;
    }
}
