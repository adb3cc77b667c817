package org.mirizo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.phone.ui.activity.TasksListActivity;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phones.R;
import org.mirizo.pnone.newssdp.NewSsdpService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.MediaServer;

/**
 * The task list polls the saved server each second and shows each task by its status, with
 * the bottom bar and the warning dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksListTest {

    private MediaServer server;
    private TasksListActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.wifi(true);
        server = Host.mediaServer();
        PreferenceUtil.saveString(Host.app(), "server_ip", "127.0.0.1");
        PreferenceUtil.saveInt(Host.app(), "server_port", server.httpPort());
        PreferenceUtil.saveString(Host.app(), "server_uuid", server.state.get("uuid").getAsString());
        PreferenceUtil.saveString(Host.app(), "server.name", "Living Room Server");
    }

    @After
    public void tearDown() {
        Host.shutDown(server);
    }

    private void open() {
        screen = Host.start(TasksListActivity.class, new Intent(Host.app(), TasksListActivity.class));
        list = screen.findViewById(R.id.id_tasks_list);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String rowState(int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView state = row.findViewById(R.id.id_task_workstates);
        return state.getVisibility() == View.VISIBLE ? state.getText().toString()
                : ((TextView) row.findViewById(R.id.id_task_status)).getText().toString();
    }

    private void setTasks(String json) {
        server.state.add("tasks", JsonParser.parseString(json));
    }

    private void nextPoll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theServersTasksShowLiveWithTheBottomBar() {
        open();
        Host.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(screen.getString(R.string.process), rowState(0));
        assertEquals(screen.getString(R.string.waiting), rowState(1));
        assertEquals(screen.getString(R.string.success), rowState(2));
        assertEquals("1/3", text(R.id.id_bottom_conversion_size));
        assertEquals("1.8MB/s", text(R.id.id_bottom_conversion_speed));

        JsonArray tasks = server.state.getAsJsonArray("tasks");
        tasks.get(0).getAsJsonObject().addProperty("workstatus", 1);
        tasks.get(1).getAsJsonObject().addProperty("workstatus", 0);
        tasks.get(1).getAsJsonObject().addProperty("speed", "2.5MB/s");
        nextPoll();
        Host.waitFor(() -> text(R.id.id_bottom_conversion_speed).equals("2.5MB/s"));
        assertEquals("2/3", text(R.id.id_bottom_conversion_size));
        assertEquals(screen.getString(R.string.success), rowState(0));

        screen.findViewById(R.id.id_left_imgbtn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWarningOpensTheDialogAndNoTasksShowTheEmptyView() {
        setTasks("[{\"workname\":\"Clip.mp4\",\"source\":\"/m/Clip.mp4\",\"workstatus\":3,\"progress\":10,"
                + "\"time\":\"00:01:00\",\"msg\":\"Disk almost full\"}]");
        open();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Disk almost full", ((TextView) dialog.findViewById(R.id.id_warn_tv)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_bottom_tip_btn).getVisibility());
        assertEquals(screen.getString(R.string.warning), rowState(0));

        setTasks("[]");
        nextPoll();
        Host.waitFor(() -> screen.findViewById(R.id.id_no_find_task_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    /** How many fade cycles of the bottom bar's images are queued on the main thread. */
    private int fadeCycles() {
        Handler tips = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "presenter"), "tipHandler");
        int cycles = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            cycles += m.getTarget() == tips && m.what == 1 ? 1 : 0;
        }
        return cycles;
    }

    private void runningAgain(String tasks) {
        View loading = screen.findViewById(R.id.id_bottom_loading_progressbar);
        Host.waitFor(() -> loading.getVisibility() == View.GONE);
        setTasks(tasks);
        nextPoll();
        Host.waitFor(() -> loading.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, fadeCycles());
    }

    @Test
    public void aConversionThatRunsAgainAfterAnEmptyListOrAFailedPollKeepsOneFadeCycle() {
        open();
        Host.waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, fadeCycles());
        String tasks = server.state.get("tasks").toString();

        setTasks("[]");
        nextPoll();
        runningAgain(tasks);

        setTasks("\"not a list\"");
        nextPoll();
        runningAgain(tasks);
    }

    @Test
    public void theListFollowsTheServerGoingAwayAndComingBack() throws Exception {
        Robolectric.buildService(NewSsdpService.class).create();
        open();
        Host.waitFor(() -> list.getAdapter().getCount() == 3);

        JsonObject state = server.state;
        server.stop();
        Host.waitFor(() -> screen.findViewById(R.id.id_tasklist_server_null).getVisibility() == View.VISIBLE);
        assertEquals("", text(R.id.id_tv_title));

        server = new MediaServer(state, System.getProperty("newssdp.address"), 0);
        server.start();
        cn.goland.newssdp.NewSsdp.refreshServersList();
        Host.waitFor(() -> "Living Room Server".equals(text(R.id.id_tv_title)));
        assertEquals(server.httpPort(), PreferenceUtil.getInt(screen, "server_port", 0));
        state.getAsJsonArray("tasks").get(0).getAsJsonObject().addProperty("workname", "Renamed.mkv");
        nextPoll();
        Host.waitFor(() -> "Renamed.mkv".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.id_task_name)).getText().toString()));
    }

    @Test
    public void withoutWifiTheNoNetworkViewShows() {
        Host.wifi(false);
        open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_main_no_wifi).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.id_tast_root).getVisibility());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
