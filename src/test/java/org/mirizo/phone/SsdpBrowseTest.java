package org.mirizo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.pnone.newssdp.BrowseDispatcher;
import org.mirizo.pnone.newssdp.BrowseListener;
import org.mirizo.pnone.newssdp.NewSsdpService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import cn.goland.newssdp.NewSsdp;
import standin.MediaServer;

/**
 * NewSsdpService browses by SSDP and BrowseDispatcher hands each find and removal on.
 */
@RunWith(RobolectricTestRunner.class)
public class SsdpBrowseTest {

    private MediaServer server;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final BrowseListener listener = (event, info) ->
            events.add(event + " " + info.device_name_ + " " + info.service_hostip_ + ":" + info.service_hostport_);

    @Before
    public void setUp() throws Exception {
        server = Host.mediaServer();
        BrowseDispatcher.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        BrowseDispatcher.getInstance().removeListener(listener);
        Host.shutDown(server);
    }

    @Test
    public void aServerFoundAndGoneReachesTheListeners() {
        ServiceController<NewSsdpService> service = Robolectric.buildService(NewSsdpService.class).create();
        Host.waitFor(() -> events.size() == 1);
        String where = "Living Room Server 127.0.0.1:" + server.httpPort();
        assertEquals("refresh.find.vmsserver " + where, events.get(0));

        server.stop();
        Host.waitFor(() -> events.size() == 2);
        assertEquals("refresh.remove.vmsserver " + where, events.get(1));
        assertTrue(NewSsdp.getServersList().isEmpty());
        service.destroy();
    }
}
