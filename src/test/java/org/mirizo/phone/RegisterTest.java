package org.mirizo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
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
import org.robolectric.util.ReflectionHelpers;

import standin.MediaServer;

/**
 * J15: RegisterService registers the device with the saved server and, on "success", starts the
 * heartbeat the server records.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private MediaServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.mediaServer();
        saveServer(server.httpPort());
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

    private static void register() {
        Robolectric.buildService(RegisterService.class, new Intent()).create().startCommand(0, 1);
    }

    @Test
    public void aRegisteredDeviceStartsItsHeartbeat() {
        register();
        Host.waitFor(() -> server.devices.size() == 1);
        assertEquals(34080, server.devices.values().iterator().next().get("port").getAsInt());
        Host.waitFor(() -> Host.runStartedServices().contains(FabHeartbeatService.class.getName()));
        Host.waitFor(() -> server.heartbeats.size() == 1);
    }

    @Test
    public void anIncompleteDeviceIsRefusedAndAFailingServerTriedThreeTimes() throws Exception {
        String model = Build.MODEL;
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "");
        register();
        Thread.sleep(500);
        ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        assertTrue(server.devices.isEmpty());
        assertEquals(List.of(), Host.runStartedServices());

        AtomicInteger attempts = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            attempts.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        saveServer(failing.getAddress().getPort());
        register();
        Host.waitFor(() -> attempts.get() == 3);
        Thread.sleep(300);
        failing.stop(0);
        assertEquals(3, attempts.get());
    }
}
