package org.mirizo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.phone.ui.activity.FragmentManagerActivity;
import org.mirizo.phone.ui.activity.MainActivity;
import org.mirizo.phone.ui.fragment.ScanFragment;
import org.mirizo.phone.util.EventListener;
import org.mirizo.phones.R;
import org.mirizo.pnone.newssdp.NewSsdpService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.goland.newssdp.NewSsdp;
import standin.MediaServer;

/**
 * The scan draws a wave per server found and, when the sweep ends, opens the main screen or
 * hands back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private MediaServer server;

    @Before
    public void setUp() throws Exception {
        Host.wifi(true);
        server = Host.mediaServer();
        Robolectric.buildService(NewSsdpService.class).create();
        Host.waitFor(() -> NewSsdp.getServersList().size() == 1);
    }

    @After
    public void tearDown() {
        Host.shutDown(server);
    }

    static FragmentManagerActivity openScan(String type) {
        Intent intent = new Intent(Host.app(), FragmentManagerActivity.class);
        intent.putExtra("fragment_name", ScanFragment.class.getName());
        intent.putExtra("forscanfragmenttype", type);
        return Host.start(FragmentManagerActivity.class, intent);
    }

    @Test
    public void theSweepOverAFoundServerOpensTheMainScreen() {
        FragmentManagerActivity scan = openScan("type_guide");
        assertEquals(2, ((android.view.ViewGroup) scan.findViewById(R.id.radar)).getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void fromTheMainScreenTheScanPostsLoadServerAndBackCancels() {
        List<String> events = new CopyOnWriteArrayList<>();
        EventListener listener = event -> events.add(event.getName());
        Host.app().addEventListener(listener);
        FragmentManagerActivity scan = openScan("type_main");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("refresh.load.server"), events);
        assertTrue(scan.isFinishing());

        FragmentManagerActivity cancelled = openScan("type_main");
        cancelled.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(cancelled.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, events.size());
    }

    @Test
    public void withoutWifiTheScanShowsAViewThatOpensWifiSettings() {
        Host.wifi(false);
        FragmentManagerActivity scan = openScan("type_guide");
        View noWifi = scan.findViewById(R.id.id_main_no_wifi);
        assertEquals(View.VISIBLE, noWifi.getVisibility());
        assertEquals(View.INVISIBLE, scan.findViewById(R.id.radar).getVisibility());
        noWifi.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(Host.app()).getNextStartedActivity().getAction());
    }
}
