package org.mirizo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.phone.service.MessageDotService;
import org.mirizo.phone.ui.activity.MainActivity;
import org.mirizo.phones.R;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

/**
 * MessageDotService posts the cloud's unread count and the main screen shows the dot;
 * a read mark has the count asked again.
 */
@RunWith(RobolectricTestRunner.class)
public class UnreadDotTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Host.cloudServer();
    }

    @After
    public void tearDown() {
        Host.shutDown(null);
        cloud.stop();
    }

    @Test
    public void theUnreadCountReachesTheMainScreensDot() {
        List<Object> counts = new CopyOnWriteArrayList<>();
        Host.app().addEventListener(event -> {
            if ("refresh.dot.state".equals(event.getName())) {
                counts.add(event.getData());
            }
        });
        MainActivity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        View dot = main.findViewById(R.id.id_message_unread_count_dot);
        assertTrue(Host.runStartedServices().contains(MessageDotService.class.getName()));
        Host.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        assertEquals(List.of(35), counts);
    }

    @Test
    public void readingTheLastUnreadMessageHidesTheDot() {
        JsonArray one = new JsonArray();
        one.add(cloud.state.getAsJsonArray("messages").get(0));
        cloud.state.add("messages", one);
        MainActivity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        View dot = main.findViewById(R.id.id_message_unread_count_dot);
        Host.runStartedServices();
        Host.waitFor(() -> dot.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.id_main_message_rb).performClick();
        ListView list = main.findViewById(R.id.id_fragment_message_lv);
        Host.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.runStartedServices();
        Host.waitFor(() -> Host.runStartedServices().contains(MessageDotService.class.getName()));
        Host.waitFor(() -> dot.getVisibility() == View.GONE);
    }
}
