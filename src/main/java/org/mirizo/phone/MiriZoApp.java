package org.mirizo.phone;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

import org.mirizo.phone.service.SendFCMInfoService;
import org.mirizo.phone.util.Event;
import org.mirizo.phone.util.EventListener;
import org.mirizo.phone.util.PreferenceUtil;

/**
 * The application singleton: the request clients, the app's event bus, the login state and the
 * activities currently showing.
 */
public class MiriZoApp extends Application {

    private static MiriZoApp instance;

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    private Handler mainHandler;
    private RequestQueue requestQueue;
    private OkHttpClient okHttpClient;
    private boolean loggedIn;

    public static MiriZoApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        loggedIn = !TextUtils.isEmpty(PreferenceUtil.getString(this, "user.token", null));
    }

    /**
     * Sets up the image loader and the request clients; SplashActivity runs it off the main thread.
     */
    public synchronized void initialize() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
        }
        getRequestQueue();
        getOkHttpClient();
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public void addEventListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Hands the event to every listener on the main thread, whichever thread posts it.
     */
    public void postEvent(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onEvent(event);
                }
            }
        });
    }

    public boolean isLogin() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Sends the push token with the saved push switch to the cloud.
     */
    public void applyPushSetting() {
        Intent intent = new Intent(this, SendFCMInfoService.class);
        intent.putExtra("fcm.token", FirebaseInstanceId.getInstance().getToken());
        SendFCMInfoService.start(this, intent);
    }

    /**
     * The main screen is up: the cloud learns this device's push token and switch.
     */
    public void onMainActivityCreated() {
        applyPushSetting();
    }

    public void onActivityResumed(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The activities now showing; empty while the app is in the background.
     */
    public List<Activity> getActivities() {
        return activities;
    }

    public void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
