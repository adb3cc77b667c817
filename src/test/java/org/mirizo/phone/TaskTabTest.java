package org.mirizo.phone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.phone.ui.activity.MainActivity;
import org.mirizo.phone.ui.activity.TasksListActivity;
import org.mirizo.phone.ui.fragment.AddServerFragment;
import org.mirizo.phone.ui.fragment.ScanFragment;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phones.R;
import org.mirizo.pnone.newssdp.BrowseDispatcher;
import org.mirizo.pnone.newssdp.NewSsdpService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.goland.newssdp.NewSsdp;
import standin.MediaServer;

/**
 * The Task tab lists the servers SSDP finds, connects a single one, and opens the task list,
 * the manual add and the scan.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTabTest {

    private MediaServer server;

    @Before
    public void setUp() throws Exception {
        Host.wifi(true);
        server = Host.mediaServer();
    }

    @After
    public void tearDown() {
        Host.shutDown(server);
    }

    @Test
    public void aFoundServerIsListedConnectedAndOpensItsTasks() {
        Robolectric.buildService(NewSsdpService.class).create();
        Host.waitFor(() -> NewSsdp.getServersList().size() == 1);
        MainActivity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        ListView list = main.findViewById(R.id.id_main_list_sever);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Living Room Server", ((TextView) row.findViewById(R.id.id_server_name)).getText().toString());
        assertEquals("127.0.0.1", PreferenceUtil.getString(main, "server_ip", null));
        assertEquals(server.httpPort(), PreferenceUtil.getInt(main, "server_port", 0));

        list.performItemClick(row, 0, 0);
        assertEquals(TasksListActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.id_main_add_server).performClick();
        assertEquals(AddServerFragment.class.getName(), Host.nextStartedActivity().getStringExtra("fragment_name"));
        main.findViewById(R.id.id_main_btn_scan).performClick();
        Intent scan = Host.nextStartedActivity();
        assertEquals(ScanFragment.class.getName(), scan.getStringExtra("fragment_name"));
        assertEquals("type_main", scan.getStringExtra("forscanfragmenttype"));
    }

    @Test
    public void serversAreAddedAndDroppedLive() throws Exception {
        MainActivity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        ListView list = main.findViewById(R.id.id_main_list_sever);
        TextView empty = main.findViewById(R.id.id_main_no_wifi);
        assertEquals(main.getString(R.string.scan_no_server), empty.getText().toString());

        Robolectric.buildService(NewSsdpService.class).create();
        Host.waitFor(() -> list.getAdapter().getCount() == 1 && list.getVisibility() == View.VISIBLE);
        Host.waitFor(() -> PreferenceUtil.getString(main, "server_uuid", null) != null);
        NewSsdp.SStateInfo found = NewSsdp.getServersList().get(0);

        server.stop();
        Host.waitFor(() -> list.getAdapter().getCount() == 0 && empty.getVisibility() == View.VISIBLE);

        // SSDP's own thread reports the server again: the shown list changes on the main thread only.
        Thread ssdp = new Thread(() -> BrowseDispatcher.getInstance().dispatch("refresh.find.vmsserver", found));
        ssdp.start();
        ssdp.join();
        assertEquals(0, list.getAdapter().getCount());
        Host.waitFor(() -> list.getAdapter().getCount() == 1 && list.getVisibility() == View.VISIBLE);
    }
}
