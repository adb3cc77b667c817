/*
 * Starts RegisterService against a local media server saved as "server_ip" and "server_port", or
 * against the test's own server whose reply and attempt count it controls. register builds the
 * service with an empty intent, runs one start command and returns the instance, so the tests can
 * see whether it stopped itself. On success the heartbeat service starts and the media server
 * records its beat.
 */
package org.mirizo.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.phone.service.FabHeartbeatService;
import org.mirizo.phone.service.RegisterService;
import org.mirizo.phone.util.PreferenceUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.MediaServer;

/**
 * RegisterService registers the device with the saved server and, on "success", starts the
 * heartbeat the server records.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private MediaServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.mediaServer();
        saveServer(server.httpPort());
        // The service is built directly with Robolectric, so the application is initialized by
        // hand after the server address is saved.
        Host.app().initialize();
    }

    @After
    public void tearDown() {
        Host.shutDown(server);
    }

    private static void saveServer(int port) {
        PreferenceUtil.saveString(Host.app(), "server_ip", "127.0.0.1");
        PreferenceUtil.saveInt(Host.app(), "server_port", port);
    }

    private static RegisterService register() {
        return Robolectric.buildService(RegisterService.class, new Intent()).create().startCommand(0, 1).get();
    }

    @Test
    public void aRegisteredDeviceStartsItsHeartbeat() {
        register();
        Host.waitFor(() -> server.devices.size() == 1);
        // The recorded device carries port 34080 in its registration.
        assertEquals(34080, server.devices.values().iterator().next().get("port").getAsInt());
        Host.waitFor(() -> Host.runStartedServices().contains(FabHeartbeatService.class.getName()));
        Host.waitFor(() -> server.heartbeats.size() == 1);
    }

    @Test
    public void aRefusalIsNotRetriedAndStartsNoHeartbeat() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // A 200 reply with "flag" false is a refusal: one attempt only, and the service stops
        // itself without starting any other service.
        HttpServer refusing = Host.ownServer(attempts, 200, "{\"result\":{\"flag\":false,\"ret\":{\"result\":\"refused\"}}}");
        RegisterService service = register();
        Host.waitFor(() -> shadowOf(service).isStoppedBySelf());
        refusing.stop(0);
        assertEquals(1, attempts.get());
        assertEquals(List.of(), Host.runStartedServices());
    }

    @Test
    public void aFailingServerIsTriedThreeTimes() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // A 500 status with an empty body counts as a failure, tried three times in all before the
        // service stops itself.
        HttpServer failing = Host.ownServer(attempts, 500, "");
        RegisterService service = register();
        Host.waitFor(() -> shadowOf(service).isStoppedBySelf());
        failing.stop(0);
        assertEquals(3, attempts.get());
    }
}
