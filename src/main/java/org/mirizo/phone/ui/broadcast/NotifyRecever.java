/*
 * Opens the task list when its broadcast arrives, choosing the route by whether the process named
 * "org.mirizo.phones" is running. With a live process it starts MainActivity and TasksListActivity
 * together, so the task list is shown with MainActivity beneath it. Otherwise it relaunches the
 * package from its launch entry and attaches a marker bundle. The received intent's contents are
 * never read.
 */
package org.mirizo.phone.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.mirizo.phone.ui.activity.MainActivity;
import org.mirizo.phone.ui.activity.TasksListActivity;
import org.mirizo.phone.util.Logger;
import org.mirizo.phone.util.ProcessUtils;

public class NotifyRecever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same string serves as the process name here and as the package name for the launch
        // intent below.
        if (ProcessUtils.isProcessAlive(context, "org.mirizo.phones")) {
            Logger.info("NotifyRecever the app process is alive");
            Intent mainActivityIntent = new Intent(context, MainActivity.class);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            Intent taskListActivityIntent = new Intent(context, TasksListActivity.class);
            // In startActivities the last intent is the one shown and the earlier ones form its
            // back stack. The NEW_TASK flag on the first intent is needed because a receiver's
            // context is not an activity.
            context.startActivities(new Intent[]{mainActivityIntent, taskListActivityIntent});
        } else {
            Logger.info("NotifyRecever", "the app process is dead");
            // Without a live process, the package's launch entry is started with the "app_dead"
            // bundle; the splash and the scan hand it on to MainActivity, which opens the task list.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("org.mirizo.phones");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            Bundle bundle = new Bundle();
            bundle.putString("app_dead", "app_dead");
            // The marker is nested: a Bundle stored under "app_dead" that itself holds "app_dead",
            // so readers must fetch it with getBundleExtra before reading the string.
            launchIntent.putExtra("app_dead", bundle);
            context.startActivity(launchIntent);
        }
    }
}
