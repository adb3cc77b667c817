package org.mirizo.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.mirizo.phone.util.PreferenceUtil;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.goland.newssdp.NewSsdp;
import standin.CloudServer;
import standin.MediaServer;

/**
 * What Android does for the app and Robolectric leaves to the test: the network, running the
 * services the app starts, and waiting for work on other threads.
 */
final class Host {

    private Host() {
    }

    static MiriZoApp app() {
        return MiriZoApp.getInstance();
    }

    /** Makes the active network a connected Wi-Fi, or none. */
    static void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Creates and starts each service the app has asked to start since the last call; returns their
     * class names in order.
     */
    static List<String> runStartedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        int id = 1;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, id++);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return names;
    }

    /** The next activity the app started, skipping system screens such as permission requests. */
    static Intent nextStartedActivity() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Creates, starts and resumes the activity as Android would for the intent, in an app that the
     * splash has initialised.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        app().initialize();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Runs the main looper and gives other threads time until the condition holds; fails after 10 s. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** The media-server stand-in on 127.0.0.1 with free ports; SSDP searches go to it. */
    static MediaServer mediaServer() throws Exception {
        MediaServer server = MediaServer.fromFile("stubs/servers/media.json", "127.0.0.1:0", 0);
        server.start();
        System.setProperty("newssdp.address", server.ssdpAddress());
        return server;
    }

    /**
     * A server of the test's own on loopback, saved as the app's server, that counts the requests
     * and answers each one.
     */
    static HttpServer ownServer(AtomicInteger attempts, int status, String answer) throws Exception {
        HttpServer own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        own.createContext("/", exchange -> {
            attempts.incrementAndGet();
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        own.start();
        PreferenceUtil.saveString(app(), "server_ip", "127.0.0.1");
        PreferenceUtil.saveInt(app(), "server_port", own.getAddress().getPort());
        return own;
    }

    /** The app's settings for the cloud bases. */
    private static final String[] CLOUD_SETTINGS = {"mirizo.api", "mirizo.push", "mirizo.auth"};

    /** The cloud stand-in on 127.0.0.1 with a free port; the three cloud settings point at it. */
    static CloudServer cloudServer() throws Exception {
        CloudServer cloud = CloudServer.fromFile("stubs/servers/cloud.json", 0);
        cloud.start();
        for (String setting : CLOUD_SETTINGS) {
            System.setProperty(setting, cloud.baseUrl());
        }
        return cloud;
    }

    /**
     * Records the work the app enqueues for a JobIntentService, which Robolectric's job scheduler
     * keeps but never runs: each piece of work is a JobWorkItem made around the app's intent.
     */
    @Implements(JobWorkItem.class)
    public static class WorkQueue {
        static final List<Intent> enqueued = new ArrayList<>();

        @RealObject
        private JobWorkItem item;

        @Implementation
        protected void __constructor__(Intent intent) {
            enqueued.add(intent);
            Shadow.invokeConstructor(JobWorkItem.class, item, ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        }
    }

    /** Runs the enqueued work as the job scheduler would, each item through onHandleWork. */
    static void runEnqueuedWork() throws Exception {
        while (!WorkQueue.enqueued.isEmpty()) {
            Intent intent = WorkQueue.enqueued.remove(0);
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
            Method onHandleWork = type.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(service, intent);
        }
    }

    /** Ends what a test left running: the stand-in, the app's SSDP browsing and the settings. */
    static void shutDown(MediaServer server) {
        WorkQueue.enqueued.clear();
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isDestroyed()) {
                started.get(i).pause().stop().destroy();
            }
        }
        started.clear();
        NewSsdp.stop();
        NewSsdp.ssdpUnInit();
        System.clearProperty("newssdp.address");
        for (String setting : CLOUD_SETTINGS) {
            System.clearProperty(setting);
        }
        if (server != null) {
            server.stop();
        }
    }
}
