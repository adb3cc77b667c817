/*
 * Points the app at a local media server through the saved "server_ip" and "server_port", then
 * runs NotificationService. The tests watch the notifications posted, the requests the app's
 * Volley queue handles and the activities started. queue replaces the server's message list, and
 * advancing the main looper by 10 s brings the next poll. The last test has no running process, so
 * a tap goes through SplashActivity first.
 */
package org.mirizo.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mirizo.phone.service.NotificationService;
import org.mirizo.phone.ui.activity.FragmentManagerActivity;
import org.mirizo.phone.ui.activity.MainActivity;
import org.mirizo.phone.ui.activity.SplashActivity;
import org.mirizo.phone.ui.activity.TasksListActivity;
import org.mirizo.phone.ui.broadcast.NotifyRecever;
import org.mirizo.phone.util.PreferenceUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.MediaServer;

/**
 * NotificationService polls the saved server and, while no screen of the app shows, posts
 * its newest message; the notification's tap reopens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private MediaServer server;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = Host.mediaServer();
        // The service reads the server address from these preferences, so they are saved before it
        // starts.
        PreferenceUtil.saveString(Host.app(), "server_ip", "127.0.0.1");
        PreferenceUtil.saveInt(Host.app(), "server_port", server.httpPort());
        notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Services and activities here are built directly with Robolectric, so the application is
        // initialized by hand.
        Host.app().initialize();
    }

    @After
    public void tearDown() {
        Host.shutDown(server);
    }

    private void queue(String... messages) {
        JsonArray queued = new JsonArray();
        for (String message : messages) {
            queued.add(message);
        }
        // add replaces any earlier "messages" array, so each call sets the whole list the next
        // poll returns.
        server.state.add("messages", queued);
    }

    @Test
    public void aQueuedMessageBecomesANotificationWhoseTapReopensTheTaskList() throws Exception {
        // Two messages yield one notification with the last one's text, URL-decoded: "%20" and "+"
        // both become spaces.
        queue("First", "Disk%20space%20low+on+server");
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        Host.waitFor(() -> shadowOf(notifications).size() == 1);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Disk space low on server", shadowOf(posted).getContentText().toString());

        queue("Later");
        // Ten seconds on the main looper reach the next poll, which posts a second notification
        // for the new message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.waitFor(() -> shadowOf(notifications).size() == 2);

        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // The content intent is a broadcast; sending it starts both MainActivity and
        // TasksListActivity, compared as a set so their order is not checked.
        Host.app().sendBroadcast(tap);
        Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        Set<String> reopened = new HashSet<>();
        reopened.add(Host.nextStartedActivity().getComponent().getClassName());
        reopened.add(Host.nextStartedActivity().getComponent().getClassName());
        assertEquals(Set.of(MainActivity.class.getName(), TasksListActivity.class.getName()), reopened);
    }

    private final AtomicInteger queued = new AtomicInteger();
    private final AtomicInteger settled = new AtomicInteger();

    /** Counts the requests the app queues and those it is done with, answered or cancelled. */
    private void countRequests() {
        // The listener sits on the app's own queue, so it sees every request the service sends.
        Host.app().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                settled.incrementAndGet();
            }
        });
    }

    @Test
    public void aReplyWithoutAResultIsPassedOverAndPollingGoesOn() throws Exception {
        // This server answers status 200 with an error object and no "result"; a second settled
        // request ten seconds later shows polling went on.
        HttpServer older = Host.ownServer(new AtomicInteger(), 200,
                "{\"error\":{\"code\":-32601,\"message\":\"Method not found\"}}");
        countRequests();
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        Host.waitFor(() -> settled.get() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.waitFor(() -> settled.get() == 2);
        older.stop(0);
    }

    @Test
    public void aRestartOrAStopWhileAPollIsOutLeavesNoSecondPoll() {
        countRequests();
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        // Two start commands send two polls, and both settle; ten seconds later only one more is
        // queued, so the restart left a single schedule: 2 + 1 = 3.
        Host.waitFor(() -> settled.get() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, queued.get());

        // A third start queues a fourth poll, and destroy follows at once; requests 3 and 4
        // settle, and ten more seconds queue nothing, so the count stays at 4.
        service.startCommand(0, 3).destroy();
        Host.waitFor(() -> settled.get() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(4, queued.get());
    }

    @Test
    public void noNotificationWhileAScreenShows() throws Exception {
        AtomicInteger answered = new AtomicInteger();
        Host.app().getRequestQueue().addRequestFinishedListener(request -> {
            // Only requests whose URL carries the media server's port are counted.
            if (request.getUrl().contains(":" + server.httpPort() + "/")) {
                answered.incrementAndGet();
            }
        });
        queue("Hidden");
        // While MainActivity is up, the poll is answered but posts nothing.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        Host.waitFor(() -> answered.get() == 1);

        // With the screen destroyed, the next poll posts "Shown"; the single notification proves
        // "Hidden" was never posted.
        main.pause().stop().destroy();
        queue("Shown");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.waitFor(() -> answered.get() == 2);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Shown", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void aTapWithoutTheProcessEndsOnTheTaskListOverTheMainScreen() throws Exception {
        Host.wifi(true);
        PreferenceUtil.saveBoolean(Host.app(), "first_start_app", false);
        ActivityManager am = (ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list makes the receiver treat the app as not running, so it launches
        // SplashActivity.
        shadowOf(am).setProcesses(Collections.emptyList());
        Host.app().sendBroadcast(new Intent(Host.app(), NotifyRecever.class));
        Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        Intent launch = Host.nextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // The splash leads to FragmentManagerActivity; 11 seconds on the looper then bring
        // MainActivity, which in turn starts TasksListActivity.
        Intent scan = LaunchTest.launchThroughSplash(launch);
        assertEquals(FragmentManagerActivity.class.getName(), scan.getComponent().getClassName());
        Host.start(FragmentManagerActivity.class, scan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Intent main = Host.nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Host.start(MainActivity.class, main);
        assertEquals(TasksListActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
    }
}
