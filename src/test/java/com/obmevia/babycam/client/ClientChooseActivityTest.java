package com.obmevia.babycam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obmevia.babycam.AppState;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppPreferences;

/**
 * The parent's choose screen: an address typed for a baby side serving on this machine (a stand-in
 * answering its version route on a loopback port) opens ClientActivity for that address.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientChooseActivityTest {

    @Test
    public void typedAddressOfBabySideOpensClient() throws Exception {
        HttpServer baby = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baby.createContext("/cgi/version", exchange -> {
            byte[] body = "2.56".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        baby.start();
        try {
            AppPreferences.setPort(baby.getAddress().getPort());
            ClientChooseActivity activity = Robolectric.buildActivity(ClientChooseActivity.class).setup().get();
            shadowOf(activity).getNextStartedActivity();

            activity.connectToAddress("127.0.0.1");

            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                ShadowLooper.idleMainLooper();
                next = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(50);
            }
            assertNotNull(next);
            assertEquals(ClientActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("127.0.0.1", AppState.getDeviceName());
            assertEquals("127.0.0.1", AppPreferences.getLastAddress());
        } finally {
            baby.stop(0);
        }
    }
}
