package com.obmevia.babycam.client;

import static com.obmevia.babycam.client.ParentControlsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;

import unnamed.AudioBabyRecorder;
import unnamed.MediaSaver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Both sides on this machine: the parent's ongoing notifications carry their actions, and
 * NotificationReceiver turns them into requests to the baby side (listening stops there; talking,
 * from the picture-in-picture action, starts the baby side's player).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {

    @After
    public void stopAll() {
        AppState.stopAuxServers();
        AppState.stopAudioServices();
    }

    @Test
    public void notificationActionsReachTheBabySide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ListenToBabyTest.microphoneHears(() -> new byte[500]);
        ClientActivity parent = ListenToBabyTest.startBothSides();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Listening posts the ongoing notification; its Stop button stops the baby's microphone.
        parent.findViewById(R.id.start_audio_button).performClick();
        waitFor(() -> ClientActivity.chromecastAudioActive && AudioBabyRecorder.isRunning());
        Notification listening = shadowOf(notifications).getNotification(MediaSaver.ID_AUDIO);
        assertNotNull(listening);
        assertEquals(1, listening.actions.length);
        listening.actions[0].actionIntent.send();
        waitFor(() -> !ClientActivity.chromecastAudioActive && !AudioBabyRecorder.isRunning());
        assertNull(shadowOf(notifications).getNotification(MediaSaver.ID_AUDIO));

        // The picture-in-picture talk action starts the baby side's player, and stops it again.
        parent.buildPipActions().get(1).getActionIntent().send();
        waitFor(() -> ClientActivity.parentAudioActive && AppState.hotspotService.isRunning());
        parent.buildPipActions().get(1).getActionIntent().send();
        waitFor(() -> !ClientActivity.parentAudioActive && !AppState.hotspotService.isRunning());
    }
}
