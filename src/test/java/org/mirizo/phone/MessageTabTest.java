/*
 * Opens the Message tab of MainActivity against a local cloud server and reads the list through
 * its adapter. title builds a fresh row for a position to read its text. scrollToEnd and
 * pullToRefresh reach private members of AbsListView and SwipeRefreshLayout by reflection, firing
 * the callbacks a user's scroll or pull would. The cloud's state holds the messages the list pages
 * through and records which ids were marked read.
 */
package org.mirizo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.RectF;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.phone.service.UpdateMessageService;
import org.mirizo.phone.ui.activity.MainActivity;
import org.mirizo.phone.ui.fragment.BrowseFragment;
import org.mirizo.phones.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudServer;

/**
 * The Message tab shows the cloud's messages in pages of 30; a tap marks a message read and
 * opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    private CloudServer cloud;
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        cloud = Host.cloudServer();
    }

    @After
    public void tearDown() {
        Host.shutDown(null);
        cloud.stop();
    }

    private void openMessageTab() {
        main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        main.findViewById(R.id.id_main_message_rb).performClick();
        list = main.findViewById(R.id.id_fragment_message_lv);
    }

    private String title(int position) {
        // Passing null as the convert view makes the adapter inflate a new row, so the text comes
        // from the item at that position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.id_fragment_message_title_tv)).getText().toString();
    }

    /** The list settles at its end, as a user's scroll to the last row does. */
    private void scrollToEnd() throws Exception {
        list.setSelection(list.getAdapter().getCount() - 1);
        Host.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // AbsListView reports a scroll state only when it differs from the last one, so passing
        // through TOUCH_SCROLL makes the final IDLE reach the listener.
        Method report = AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
        report.setAccessible(true);
        report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void pullToRefresh() throws Exception {
        // mListener holds the refresh listener registered on the layout; calling its onRefresh
        // directly stands in for a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_container))).onRefresh();
    }

    @Test
    public void aTappedMessageIsMarkedReadAndOpensItsPage() {
        openMessageTab();
        Host.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("Message 1", title(0));

        // The click goes to row 0 with a freshly built view and id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = Host.nextStartedActivity();
        assertEquals(BrowseFragment.class.getName(), page.getStringExtra("fragment_name"));
        assertEquals("Message 1", page.getStringExtra("ext.title"));
        assertEquals("https://news.example/m01.html", page.getStringExtra("to_web"));
        // Marking the message read goes through UpdateMessageService, after which the cloud's read
        // map holds "m01" under some key.
        assertTrue(Host.runStartedServices().contains(UpdateMessageService.class.getName()));
        Host.waitFor(() -> cloud.read.values().stream().anyMatch(ids -> ids.contains("m01")));
    }

    @Test
    public void anImageMessageShowsTheCloudsPicture() {
        openMessageTab();
        Host.waitFor(() -> list.getAdapter().getCount() > 0);
        // Row 6 holds a picture message, and its image loads asynchronously, so the test waits
        // until the rounded drawable is set.
        ImageView image = list.getAdapter().getView(6, null, list).findViewById(R.id.id_fragment_message_iv);
        Host.waitFor(() -> image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        // mBitmapRect holds the bitmap's bounds, so its size is that of the picture the cloud
        // served, 96 by 54.
        RectF picture = ReflectionHelpers.getField(image.getDrawable(), "mBitmapRect");
        assertEquals(96, picture.width(), 0);
        assertEquals(54, picture.height(), 0);
    }

    @Test
    public void pagesLoadAtTheEndAndRefreshStartsAgain() throws Exception {
        openMessageTab();
        // A full first page of 30 messages plus the load-more footer gives 31 rows.
        Host.waitFor(() -> list.getAdapter().getCount() == 31);
        assertNull("the 31st row is the load-more footer", list.getAdapter().getItem(30));

        scrollToEnd();
        // The cloud holds 34 messages, so the second page adds 4: 34 rows plus the footer make 35,
        // with the last message at index 33.
        Host.waitFor(() -> list.getAdapter().getCount() == 35);
        assertEquals("Message 34", title(33));

        pullToRefresh();
        // A refresh drops the extra page and reloads from the first, back to 31 rows.
        Host.waitFor(() -> list.getAdapter().getCount() == 31);
        assertEquals("Message 1", title(0));
    }

    @Test
    public void noMessagesShowTheEmptyViewAndAFailedReloadAToast() throws Exception {
        // The full message array is kept aside so it can be restored after the empty case.
        JsonArray all = cloud.state.remove("messages").getAsJsonArray();
        cloud.state.add("messages", new JsonArray());
        openMessageTab();
        // An empty list is shown in the fragment's no-wifi view, which now carries the no_message
        // text.
        TextView empty = main.getSupportFragmentManager().findFragmentByTag("message").getView().findViewById(R.id.id_main_no_wifi);
        Host.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_message), empty.getText().toString());

        cloud.state.add("messages", all);
        pullToRefresh();
        Host.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 31);
        // Once the cloud stops, the refresh fails with the network-error toast, while the rows
        // loaded before stay in the list.
        cloud.stop();
        pullToRefresh();
        Host.waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.login_error_network), AddServerTest.lastToast());
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
