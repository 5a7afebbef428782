package com.obmevia.babycam.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.MainActivity;
import com.obmevia.babycam.R;
import com.obmevia.babycam.client.ClientActivity;
import com.obmevia.babycam.client.ClientChooseActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Both sides on this machine: the parent's screen opens its TCP event socket to the baby side, and
 * when the baby side goes offline (back pressed twice) its push reaches the parent's screen, which
 * leaves silently.
 */
@RunWith(RobolectricTestRunner.class)
public class EventPushTest {

    @After
    public void stopServers() {
        // Frees the servers' ports for the next test in this JVM.
        AppState.stopAuxServers();
    }

    @Test
    public void babyGoingOfflineReachesParentScreen() throws Exception {
        BabySide.backCamera();
        BabySide.onWifi();

        // Baby side: the main screen's start button opens the serving screen.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_button).performClick();
        Intent serverIntent = ServerStartTest.nextScreen(main);
        assertNotNull(serverIntent);
        // Tests run in parallel elsewhere on this machine may hold the event port (50002) for a moment.
        for (int i = 0; i < 300 && !portFree(50002); i++) {
            // At most 300 × 100 ms, 30 s; if the port stays taken the loop below still retries.
            Thread.sleep(100);
        }
        ServerActivity server = Robolectric.buildActivity(ServerActivity.class, serverIntent).setup().get();
        // The serving screen starts the TCP event server with its web servers; if another process took
        // the port meanwhile, the start is retried as the screen's 30-second scheduler does.
        for (int i = 0; i < 200 && !(AppState.clientEventServer != null && AppState.clientEventServer.isRunning()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            // The test only starts the server itself from round 20 on, and only while the port is
            // free, so the screen's own start goes first.
            if (i >= 20 && AppState.clientEventServer != null && portFree(50002)) {
                AppState.clientEventServer.start();
            }
        }
        assertTrue("the event server is not listening", AppState.clientEventServer != null && AppState.clientEventServer.isRunning());

        // Parent side: the address of the baby side typed on the choose screen opens the client screen.
        ClientChooseActivity choose = Robolectric.buildActivity(ClientChooseActivity.class).setup().get();
        // Drains whatever the choose screen started by itself, so nextScreen returns the screen
        // connectToAddress opens.
        shadowOf(choose).getNextStartedActivity();
        choose.connectToAddress("127.0.0.1");
        Intent clientIntent = ServerStartTest.nextScreen(choose);
        assertNotNull(clientIntent);
        assertEquals(ClientActivity.class.getName(), clientIntent.getComponent().getClassName());
        ClientActivity client = Robolectric.buildActivity(ClientActivity.class, clientIntent).setup().get();
        // clientWriters gains an entry once the baby side accepts the parent's event socket.
        for (int i = 0; i < 100 && AppState.clientWriters.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertFalse("the parent's event socket never reached the baby side", AppState.clientWriters.isEmpty());

        // The baby side goes offline: back hides its controls, then is pressed twice to leave.
        for (int i = 0; i < 3; i++) {
            server.onBackPressed();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        for (int i = 0; i < 100 && !client.silentOffline; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue("the parent's screen got no offline event", client.silentOffline);
        assertTrue(client.isFinishing());
    }

    /**
     * Free means a bind on every interface succeeds. The socket closes at once, so another process
     * can take the port before the app binds it.
     */
    static boolean portFree(int port) {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(port)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
