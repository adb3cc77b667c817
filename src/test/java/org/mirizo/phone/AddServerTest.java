package org.mirizo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.phone.bean.Server;
import org.mirizo.phone.ui.activity.FragmentManagerActivity;
import org.mirizo.phone.ui.activity.TasksListActivity;
import org.mirizo.phone.ui.fragment.AddServerFragment;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phones.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.MediaServer;

/**
 * A server added by address and port is asked for its info, saved, announced and opened.
 */
@RunWith(RobolectricTestRunner.class)
public class AddServerTest {

    private MediaServer server;
    private FragmentManagerActivity screen;

    @Before
    public void setUp() throws Exception {
        // The last step of the failure test shows that adding needs a connected Wi-Fi, so Wi-Fi is
        // turned on before anything else.
        Host.wifi(true);
        server = Host.mediaServer();
        Intent intent = new Intent(Host.app(), FragmentManagerActivity.class);
        intent.putExtra("fragment_name", AddServerFragment.class.getName());
        // The fragment to show is passed by class name in the "fragment_name" extra.
        screen = Host.start(FragmentManagerActivity.class, intent);
    }

    @After
    public void tearDown() {
        Host.shutDown(server);
    }

    private void confirm(String ip, String port) {
        ((EditText) screen.findViewById(R.id.servers_ip_et_id)).setText(ip);
        ((EditText) screen.findViewById(R.id.servers_port_et_id)).setText(port);
        // The right image button in the title bar acts as the confirm action.
        screen.findViewById(R.id.id_right_image_btn).performClick();
    }

    static String lastToast() {
        // Reads the text from the tv_toast view of the toast's own layout, because the app's
        // toasts carry a custom view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    public void anAddedServerIsSavedAnnouncedAndOpened() {
        List<Object> added = new ArrayList<>();
        Host.app().addEventListener(event -> added.add(event.getData()));
        confirm("127.0.0.1", String.valueOf(server.httpPort()));
        // The server request finishes on another thread, so the test runs the looper until the
        // screen finishes.
        Host.waitFor(() -> screen.isFinishing());

        assertEquals(TasksListActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        assertEquals("Living Room Server", PreferenceUtil.getString(screen, "server.name", null));
        assertEquals("127.0.0.1", PreferenceUtil.getString(screen, "server_ip", null));
        assertEquals(server.httpPort(), PreferenceUtil.getInt(screen, "server_port", 0));
        // The event can arrive after the screen finishes, so a second wait is needed.
        Host.waitFor(() -> added.size() == 1);
        assertEquals(server.state.get("uuid").getAsString(), ((Server) added.get(0)).getUuid());
    }

    @Test
    public void badAddressesPortsNoWifiAndASilentServerEachShowTheirToast() {
        confirm("", "33080");
        assertEquals(screen.getString(R.string.ip_illegal), lastToast());
        confirm("127.0.0.1", "");
        assertEquals(screen.getString(R.string.port_illegal), lastToast());
        // 65536 is one past the largest TCP port, so it must be rejected just like an empty port.
        confirm("127.0.0.1", "65536");
        assertEquals(screen.getString(R.string.port_illegal), lastToast());

        // httpPort() is still read after the stop, so the request goes to a closed port; the
        // disconnect toast appears and the screen stays open.
        server.stop();
        confirm("127.0.0.1", String.valueOf(server.httpPort()));
        Host.waitFor(() -> lastToast().equals(screen.getString(R.string.prompt_toast_disconnect_server)));
        assertTrue(!screen.isFinishing());

        Host.wifi(false);
        // With Wi-Fi off, valid input shows the Wi-Fi toast at once, with no wait, so the check
        // comes before any request.
        confirm("127.0.0.1", "33080");
        assertEquals(screen.getString(R.string.wifi_disconnected), lastToast());
    }
}
