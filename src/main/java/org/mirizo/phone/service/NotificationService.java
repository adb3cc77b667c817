/*
 * Polls a push server configured in preferences for messages every ten seconds and shows the
 * newest one as a system notification while no activity of the app is open. onStartCommand calls
 * fetchNotifications, which reads the server address and either stops the service or builds a
 * get-message request that sendRequest posts on the app's shared Volley queue, tagged with this
 * service. Both the success and the error listener post pollTask on the handler after 10 s, and
 * pollTask calls fetchNotifications again, so the loop runs until the address is missing or
 * onDestroy removes the pending poll and cancels the request.
 */
package org.mirizo.phone.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.bean.PushMessage;
import org.mirizo.phone.net.PushUrlBuilder;
import org.mirizo.phone.util.JsonUtil;
import org.mirizo.phone.util.Logger;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phone.ui.broadcast.NotifyRecever;
import org.mirizo.phones.R;
import org.json.JSONObject;

public class NotificationService extends Service {

    /**
     * Starts at 1000 and grows by one after each posted notification, so every notify call uses a
     * new id and earlier notifications stay in the shade instead of being replaced; a new service
     * instance starts again at 1000.
     */
    private int notificationId = 1000;
    /**
     * Created in a field initializer, so it posts to the looper of the thread that constructs the
     * service.
     */
    private Handler handler = new Handler();
    /**
     * This one Runnable is used for every delayed post, which is why removeCallbacks(pollTask) is
     * enough to clear any pending poll.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            fetchNotifications();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Drops any pending delayed poll and the request still out before fetching now. Without
        // this, a repeated start would leave an extra poll beside the new request.
        handler.removeCallbacks(pollTask);
        MiriZoApp.getInstance().getRequestQueue().cancelAll(this);
        fetchNotifications();
        Logger.info("NotificationService   onStartCommand");
        // Asks the system to recreate the service if it is killed; the intent is not read, so a
        // null intent on restart does not matter here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and only runs when started.
        return null;
    }

    private void fetchNotifications() {
        String ip = PreferenceUtil.getString(getApplicationContext(), "server_ip", "");
        int port = PreferenceUtil.getInt(getApplicationContext(), "server_port", 0);
        List<Activity> activities = MiriZoApp.getInstance().getActivities();
        Logger.info("NotificationService   ip" + ip);
        Logger.info("NotificationService   port" + port);
        Logger.info("NotificationService   activities.size" + activities.size());
        // The defaults "" and 0 mean no server is set; then the pending poll is removed and the
        // service stops, which ends the polling loop until it is started again.
        if (!TextUtils.isEmpty(ip) && port != 0) {
            String api = PushUrlBuilder.getServerUrl(ip, port);
            JSONObject jsonObject = PushUrlBuilder.buildRequest(PushUrlBuilder.METHOD_GET_MESSAGE);
            sendRequest(jsonObject, api);
        } else {
            handler.removeCallbacks(pollTask);
            stopSelf();
        }
    }

    /**
     * The request is tagged with this service, so cancelAll(this) in onStartCommand and onDestroy
     * cancels only this service's requests.
     */
    public void sendRequest(JSONObject jsonObject, final String url) {
        RequestQueue requestQueue = MiriZoApp.getInstance().getRequestQueue();
        Logger.info("NotificationService   getVolleyRequest" + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            Logger.info("NotificationService  response" + response);
                            PushMessage pushMessage = JsonUtil.fromJson(response.toString(), PushMessage.class);
                            // A reply without a result or a flag counts as failure.
                            boolean result = pushMessage != null && pushMessage.result != null
                                    && Boolean.TRUE.equals(pushMessage.result.flag);
                            if (result) {
                                // ret may be absent, in which case msgList stays null and nothing
                                // is shown.
                                List<String> msgList = pushMessage.result.ret == null ? null : pushMessage.result.ret.msgs;
                                List<Activity> activities = MiriZoApp.getInstance().getActivities();
                                // Notify only while no activity of the app is open
                                if (msgList != null && msgList.size() > 0 && activities.size() == 0) {
                                    String defaultTitle = getApplication().getResources().getString(R.string.warning);
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    //兼容Android 8.0
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        // The channel id must match the one given to the builder
                                        // below; creating a channel that already exists with the
                                        // same values does nothing, so repeating this per message
                                        // is harmless.
                                        NotificationChannel mChannel = new NotificationChannel("NOTIFY_ID", "NOTIFY_REMOTE",
                                                NotificationManager.IMPORTANCE_HIGH);
                                        if (notificationManager != null) {
                                            notificationManager.createNotificationChannel(mChannel);
                                        }
                                    }
                                    Intent it = new Intent(getApplicationContext(), NotifyRecever.class);
                                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    // Request code 0 with FLAG_UPDATE_CURRENT makes every
                                    // notification share one broadcast PendingIntent to
                                    // NotifyRecever.
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                                            0, it, PendingIntent.FLAG_UPDATE_CURRENT);
                                    if (!msgList.isEmpty()) {
                                        try {
                                            NotificationCompat.Builder builder = new NotificationCompat.Builder(NotificationService.this, "NOTIFY_ID");
                                            // Only the last message of the list is shown,
                                            // URL-decoded as UTF-8; for ["a", "b%20c"] the text is
                                            // "b c" and "a" is dropped.
                                            String msg = URLDecoder.decode(msgList.get(msgList.size() - 1), "UTF-8");
                                            Logger.info("NotificationService  msg  UTF-8" + msg);
                                            builder.setContentTitle(defaultTitle) //设置通知标题
                                                    .setContentText(msg)  //设置通知内容
                                                    .setDefaults(Notification.DEFAULT_SOUND) //设置系统提示音
                                                    .setTicker(defaultTitle) //通知首次出现在通知栏，带上升动画效果的
                                                    .setContentIntent(pendingIntent)
                                                    .setAutoCancel(true);
                                            // From Lollipop on the white icon is tinted with the
                                            // accent color; older versions use the full logo.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                builder.setColor(getResources().getColor(R.color.c_3a75e2));//设置通知图标背景色
                                                builder.setSmallIcon(R.drawable.icon_white);
                                            } else {
                                                //设置通知图标
                                                builder.setSmallIcon(R.drawable.logo);
                                            }
                                            Notification notification = builder.build();
                                            notificationManager.notify(notificationId, notification);  //显示通知
                                            // Skipped when decoding throws, so a failed message
                                            // does not use up an id.
                                            notificationId += 1;
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        // Runs after every response, including null replies, a false flag or an
                        // open activity, so polling continues every 10 s in all these cases.
                        handler.postDelayed(pollTask, 10000L);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.info("NotificationService  onErrorResponse  " + error.getMessage(), error);
                        // Errors reschedule at the same 10 s interval, so a server that is down is
                        // retried at the normal poll rate.
                        handler.postDelayed(pollTask, 10000L);
                    }
                }
        );
        jsonObjectRequest.setTag(this);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending poll and cancels the request still out, so no reply starts another
        // fetch after the service is gone.
        handler.removeCallbacks(pollTask);
        MiriZoApp.getInstance().getRequestQueue().cancelAll(this);
        Logger.info("NotificationService  onDestroy");
    }
}
