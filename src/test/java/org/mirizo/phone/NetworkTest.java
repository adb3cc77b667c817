/*
 * Starts MainActivity and TasksListActivity with Wi-Fi on, then changes the network and broadcasts
 * CONNECTIVITY_ACTION so each screen's receiver checks it again. The test reads the views each
 * screen swaps: the main content and its no-network text, and the task list's root and no-network
 * view.
 */
package org.mirizo.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.phone.ui.activity.MainActivity;
import org.mirizo.phone.ui.activity.TasksListActivity;
import org.mirizo.phones.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Connectivity changes reach NetBroadcastReceiver, whose events switch the screens between
 * their no-network and normal views; only a connected Wi-Fi counts as connected.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @After
    public void tearDown() {
        Host.shutDown(null);
    }

    private static void connectivityChanges() {
        // The looper is idled so the broadcast reaches the registered receivers before the
        // assertions read the views.
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTaskTabAndTaskListFollowTheNetwork() {
        // Wi-Fi is on before the screens open, so both start in their normal views.
        Host.wifi(true);
        MainActivity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        TasksListActivity tasks = Host.start(TasksListActivity.class, new Intent(Host.app(), TasksListActivity.class));
        View content = main.findViewById(R.id.id_main);
        TextView noWifi = main.findViewById(R.id.id_main_no_wifi);

        Host.wifi(false);
        connectivityChanges();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(main.getString(R.string.wifi_disconnected), noWifi.getText().toString());
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.id_main_no_wifi).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network takes over as the active network, and the main content still
        // stays hidden.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        connectivityChanges();
        assertEquals("a mobile network is not enough", View.GONE, content.getVisibility());

        // With Wi-Fi back, the main content and the task list's root are visible again.
        Host.wifi(true);
        connectivityChanges();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, tasks.findViewById(R.id.id_main_no_wifi).getVisibility());
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.id_tast_root).getVisibility());
    }
}
