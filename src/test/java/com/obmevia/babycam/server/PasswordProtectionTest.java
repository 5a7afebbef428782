package com.obmevia.babycam.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.client.ClientChooseActivity;
import com.obmevia.babycam.settings.SettingsActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.PreferencesFragment;

/**
 * Both sides on this machine with a password set in the baby side's settings: the parent is asked
 * for it on connecting, a wrong one is refused with the baby side's message and starts no picture,
 * the right one is accepted and the picture requests carry it; a second viewer with the password in
 * its other accepted form is let in too.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordProtectionTest {

    @After
    public void stopServers() {
        AppState.stopAuxServers();
    }

    @Test
    public void wrongPasswordIsRefusedAndRightOneAccepted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BabySide.backCamera();
        BabySide.onWifi();
        AppPreferences.load(PreferenceManager.getDefaultSharedPreferences(app));
        // Bound and released at once, only to learn a free loopback port for the baby side.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppPreferences.setPort(free.getLocalPort());
        }

        // Baby side: the password is set in the settings screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lets the settings fragment attach before it is looked up; it is taken as the first
        // fragment.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        PreferencesFragment fragment = (PreferencesFragment) settings.getSupportFragmentManager().getFragments().get(0);
        SwitchPreferenceCompat withPassword = fragment.findPreference("CONNECT_WITH_PASSWORD");
        // Switching it on opens the dialog that takes the password, in the field with id
        // hotspotNameInput.
        withPassword.performClick();
        AlertDialog setDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) setDialog.findViewById(R.id.hotspotNameInput)).setText("Secret 1");
        setDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppPreferences.isPasswordEnabled());

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_button).performClick();
        Intent next = ServerStartTest.nextScreen(main);
        ServerActivity server = BabySide.show(next);
        assertTrue("the camera is not open", waitFor(() -> server.cameraController != null && server.cameraController.getCamera() != null));
        String base = "http://127.0.0.1:" + AppPreferences.getPort();
        // The second argument is the expected HTTP status. The version endpoints and the password
        // check answer without a password.
        assertEquals("2.56", ServerStartTest.get(base + "/cgi/version", 200));
        assertTrue(ServerStartTest.get(base + "/api/v1/password/enabled", 200).contains("YES"));
        assertEquals("2.56", ServerStartTest.get(base + "/api/v1/version", 200));
        // A stream request without a password is refused with 500 and "Invalid password".
        assertTrue(ServerStartTest.get(base + "/api-stream/v1/video?uuid=web", 500).contains("Invalid password"));

        // Parent side: connects to the baby side's address and is asked for the password.
        ClientChooseActivity choose = Robolectric.buildActivity(ClientChooseActivity.class).setup().get();
        shadowOf(choose).getNextStartedActivity();
        choose.connectToAddress("127.0.0.1");
        Intent toClient = ServerStartTest.nextScreen(choose);
        assertNotNull(toClient);
        ClientActivity client = Robolectric.buildActivity(ClientActivity.class, toClient).setup().get();
        // The newest dialog must not be the one that set the password, which ShadowDialog still
        // records.
        assertTrue("no password prompt", waitFor(() -> client.passwordPrompted && ShadowDialog.getLatestDialog() != setDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();

        ((EditText) ask.findViewById(R.id.password_input)).setText("wrong");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("no refusal", waitFor(() -> app.getString(R.string.PASSWORD_INVALID).equals(ShadowToast.getTextOfLatestToast())));
        // A wrong password leaves the prompt open for another try, with no image thread and no
        // stream entry for this viewer.
        assertTrue(ask.isShowing());
        assertFalse(AppState.imageThreadRunning);
        assertFalse(AppState.clientQuality.containsKey(AppPreferences.getUuid()));

        ((EditText) ask.findViewById(R.id.password_input)).setText("Secret 1");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("not accepted", waitFor(() -> !ask.isShowing()));
        assertFalse(client.passwordPrompted);
        assertNotNull(AppUtils.password);
        assertTrue(AppState.imageThreadRunning);
        // The baby side records an accepted viewer by the value the parent sends as its password.
        assertTrue(server.clients.contains(AppUtils.password));
        // The picture request that follows carries the password and is let through.
        assertTrue("stream refused", waitFor(() -> AppState.clientQuality.containsKey(AppPreferences.getUuid())));
        // A second viewer, whose older app sends the password in Base64 rather than hashed, is let in too.
        String base64 = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString("Secret 1".getBytes("UTF-8"));
        ServerStartTest.get(base + "/api/v1/battery?password=" + base64, 200);
        ServerStartTest.get(base + "/api/v1/battery?password=wrong", 500);
    }

    /** Waits at most 60 s of real time: a loaded machine runs both sides slowly. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Checked after each looper advance, so a condition already met returns without
            // sleeping.
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
