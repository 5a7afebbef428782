package com.obmevia.babycam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obmevia.babycam.AppState;
import com.obmevia.babycam.R;
import com.obmevia.babycam.server.BabySide;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;

/**
 * The parent's choose screen: an address typed for a baby side serving on this machine (a stand-in
 * answering its version route on a loopback port) opens ClientActivity for that address, and so
 * does the network search when the phone's own address is a loopback one; an empty or unanswered
 * typed address gives the code's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientChooseActivityTest {

    /** The hosts of the app's HTTP requests: each one asks the default proxy selector. */
    static final Set<String> hosts = ConcurrentHashMap.newKeySet();

    static {
        // Captured before it is replaced, so the wrapper can hand each choice and each failure on
        // to the previous selector and connections go where they would have gone anyway.
        ProxySelector system = ProxySelector.getDefault();
        // A static initializer runs once per class load, so hosts gathers requests from every test
        // in this class unless a test clears it first.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // A concurrent set takes additions from several threads at once.
                hosts.add(uri.getHost());
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                system.connectFailed(uri, address, e);
            }
        });
    }

    @Test
    public void typedAddressOfBabySideOpensClient() throws Exception {
        HttpServer baby = BabySide.answeringVersion();
        try {
            AppPreferences.setPort(baby.getAddress().getPort());
            ClientChooseActivity activity = Robolectric.buildActivity(ClientChooseActivity.class).setup().get();
            // Drops any intent started during setup, so the loop below only sees what the
            // connection starts.
            shadowOf(activity).getNextStartedActivity();

            activity.connectToAddress("127.0.0.1");

            Intent next = null;
            // Up to 100 rounds with a 50 ms sleep each, about 5 s plus the looper's work, for the
            // connection to finish and post its result.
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

    @Test
    public void searchFindsBabySideWhenPhoneAddressIsLoopback() throws Exception {
        HttpServer baby = BabySide.answeringVersion();
        // The search test's server also answers /api/v1/status with 200 and the two-byte body {};
        // the content length is taken from the encoded body.
        baby.createContext("/api/v1/status", exchange -> {
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            AppPreferences.setPort(baby.getAddress().getPort());
            // The phone's own address is 127.0.0.2, so the search runs over 127.0.0.1-255 only.
            phoneAddressIsLoopback();
            // Cleared after the network setup and before the activity exists, so only requests
            // made from here on are counted.
            hosts.clear();

            ClientChooseActivity activity = Robolectric.buildActivity(ClientChooseActivity.class).setup().get();
            activity.searchDevices();

            Intent next = null;
            // Three times the typed-address test's limit, about 15 s of sleeps, because the search
            // asks many addresses.
            for (int i = 0; i < 300 && next == null; i++) {
                ShadowLooper.idleMainLooper();
                next = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(50);
            }
            assertNotNull(next);
            assertEquals(ClientActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("127.0.0.1", AppState.getDeviceName());
            // The search asked this machine's 127.0.0.x addresses and nothing else.
            assertTrue(hosts.contains("127.0.0.3"));
            assertTrue(hosts.stream().allMatch(host -> host.startsWith("127.0.0.")));
        } finally {
            baby.stop(0);
        }
    }

    @Test
    public void emptyOrWrongTypedAddressGivesTheCodesMessage() throws Exception {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            AppPreferences.setPort(free.getLocalPort());
        }
        phoneAddressIsLoopback();
        ClientChooseActivity activity = Robolectric.buildActivity(ClientChooseActivity.class).setup().get();
        activity.findViewById(R.id.buttonManualConnection).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView address = dialog.findViewById(R.id.server_address_input);
        address.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // For an empty address the expected toast is this fixed text, a blank line, then the help
        // string.
        assertEquals("127.0.0.XXX\n\n" + activity.getString(R.string.server_address_help), ShadowToast.getTextOfLatestToast());

        // No baby side answers at 127.0.0.1: the first failed connection says so.
        address.setText("127.0.0.1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Stops early once the latest toast is the could-not-connect string; otherwise it gives up
        // after 100 rounds, and the assertion below reports the failure.
        for (int i = 0; i < 100 && !activity.getString(R.string.error_could_not_connect).equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(activity.getString(R.string.error_could_not_connect), ShadowToast.getTextOfLatestToast());
    }

    static void phoneAddressIsLoopback() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(network, capabilities);
        LinkProperties linkProperties = new LinkProperties();
        linkProperties.addLinkAddress(new LinkAddress(InetAddress.getByName("127.0.0.2"), 8));
        shadowOf(cm).setLinkProperties(network, linkProperties);
    }
}
