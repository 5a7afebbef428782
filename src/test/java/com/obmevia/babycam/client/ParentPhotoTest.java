package com.obmevia.babycam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.obmevia.babycam.client.ParentControlsTest.nextScreen;
import static com.obmevia.babycam.client.ParentControlsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.CustomActivity;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.server.JpegYuvImageShadow;
import com.obmevia.babycam.server.BabySide;
import com.obmevia.babycam.server.ServerActivity;

import java.awt.image.BufferedImage;
import java.net.ServerSocket;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AppPreferences;

/**
 * Both sides on this machine: the parent's photo button fetches the baby camera's picture
 * (/api-stream/v1/photo), saves it in the media store under Pictures/BabyCam and tells where. Native
 * graphics decode and encode the picture as a phone does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegYuvImageShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParentPhotoTest {

    /**
     * Null until the baby side has started; set by startBabySide.
     */
    private Thread feeder;

    @After
    public void stop() {
        // The null check covers a test that failed before the feeder started.
        if (feeder != null) {
            feeder.interrupt();
        }
        AppState.stopAuxServers();
    }

    @Test
    public void parentPhotoButtonSavesBabyCameraPicture() throws Exception {
        // Registered before either side starts, so every insert made while the photo is saved
        // lands in this provider.
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ServerActivity baby = startBabySide();
        ClientActivity parent = startParentSide();
        // The photo is taken once the parent sees the camera's pictures.
        waitFor(() -> RecentDevicesTest.shown(parent) != null);

        // Photo: the picture lands in Pictures/BabyCam and the parent is told where.
        parent.findViewById(R.id.photo_button).performClick();
        // Waits for both the row and the snackbar, since the row can exist before the parent has
        // shown where the photo went.
        waitFor(() -> media.find("Pictures/BabyCam") != null && snackbarText(parent).startsWith("Photo: BabyCam/"));
        Uri photo = media.find("Pictures/BabyCam");
        assertEquals("image/jpeg", media.rows.get(photo).getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // It is the camera's picture: the preview's size, grey as the fed frames.
        BufferedImage saved = ImageIO.read(media.files.get(photo));
        assertNotNull("the saved photo is no JPEG", saved);
        assertEquals(baby.cameraController.getPreviewWidth(), saved.getWidth());
        assertEquals(baby.cameraController.getPreviewHeight(), saved.getHeight());
        // Samples the centre pixel. Shifts 0, 8 and 16 take its blue, green and red bytes, and
        // each must lie within 6 of 90 to allow for JPEG rounding.
        int rgb = saved.getRGB(saved.getWidth() / 2, saved.getHeight() / 2);
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(90, (rgb >> shift) & 0xff, 6);
        }
    }

    private ServerActivity startBabySide() throws Exception {
        // The port setting: a free one on this machine.
        try (ServerSocket free = new ServerSocket(0)) {
            AppPreferences.setPort(free.getLocalPort());
        }
        BabySide.backCamera();
        BabySide.onWifi();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_button).performClick();
        Intent toBaby = nextScreen(main);
        ServerActivity baby = BabySide.show(toBaby);
        waitFor(() -> baby.cameraController != null && baby.cameraController.getCamera() != null);
        // Every frame fed has value 90, which the centre-pixel check expects back.
        feeder = BabySide.feedFrames(baby, () -> 90);
        return baby;
    }

    private ClientActivity startParentSide() throws Exception {
        ClientChooseActivity choose = Robolectric.buildActivity(ClientChooseActivity.class).setup().get();
        // Drops any intent started during setup, so nextScreen returns the one connectToAddress
        // starts.
        shadowOf(choose).getNextStartedActivity();
        choose.connectToAddress("127.0.0.1");
        Intent toClient = nextScreen(choose);
        return Robolectric.buildActivity(ClientActivity.class, toClient).setup().get();
    }

    private static String snackbarText(CustomActivity activity) {
        // An empty string before any snackbar exists makes the startsWith check in the wait fail
        // instead of throwing.
        if (activity.snackbar == null) {
            return "";
        }
        TextView text = activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text.getText().toString();
    }
}
