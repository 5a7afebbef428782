package com.obmevia.babycam.client;

import static com.obmevia.babycam.client.ListenToBabyTest.microphoneHears;
import static com.obmevia.babycam.client.ListenToBabyTest.played;
import static com.obmevia.babycam.client.ParentControlsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ParentRecorder;
import unnamed.PermissionUtils;

/**
 * Both sides on this machine: the parent's talk button, once the microphone permission is
 * granted through the app's request, sends the parent's microphone (Robolectric's AudioRecord,
 * fed a tone) over UDP to the baby side, which plays it at the volume of the parent's slider.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkToBabyTest {

    /**
     * parentAudioActive and the audio services are static, so they are stopped here to keep the
     * next test from starting with them on.
     */
    @After
    public void stopAll() {
        AppState.stopAuxServers();
        AppState.stopAudioServices();
    }

    @Test
    public void talkButtonPlaysTheParentsMicrophoneOnTheBabySide() throws Exception {
        // Read as 16-bit little-endian samples: the low byte is 0 and the high byte is 0x40 or
        // 0xc0, giving a square wave of ±16,384 with a 40-sample period. 500 bytes hold 250
        // samples.
        byte[] tone = new byte[500];
        byte[] halfTone = new byte[500];
        for (int i = 0; i < tone.length; i += 2) {
            tone[i + 1] = (byte) ((i / 2) % 40 < 20 ? 0x40 : 0xc0);
            // Halving the high byte gives ±8,192 (0x20 and 0xe0 as signed bytes), which is half
            // amplitude.
            halfTone[i + 1] = (byte) (tone[i + 1] / 2);
        }
        microphoneHears(() -> tone);
        ClientActivity parent = ListenToBabyTest.startBothSides();

        // Without the microphone permission the talk button asks for it; the user grants it.
        parent.findViewById(R.id.talk_button).performClick();
        // The button only asks for the permission; talking has not started.
        assertEquals(PermissionUtils.AUDIO_PERMISSION_CODE, shadowOf(parent).getLastRequestedPermission().requestCode);
        assertFalse(ClientActivity.parentAudioActive);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 0 is PackageManager.PERMISSION_GRANTED.
        parent.onRequestPermissionsResult(PermissionUtils.AUDIO_PERMISSION_CODE,
                new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {0});

        // The baby side plays what the parent's microphone hears, then at the slider's half volume.
        waitFor(() -> ClientActivity.parentAudioActive && AppState.hotspotService.isRunning());
        waitFor(() -> played(tone));
        // 50 on the slider is expected to halve the samples the baby side plays.
        parent.talkVolumeSlider.setValue(50f);
        waitFor(() -> played(halfTone));

        parent.findViewById(R.id.talk_button).performClick();
        // The second press must stop the parent's recorder and the baby side's service as well.
        waitFor(() -> !ClientActivity.parentAudioActive && !ParentRecorder.isRunning() && !AppState.hotspotService.isRunning());
    }
}
