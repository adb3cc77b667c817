/*
 * Sends the device's FCM token, device id, UI language and push switch to the API's device update
 * endpoint and reports the outcome as a "refresh.network.connect" event. Work arrives through
 * enqueueWork and runs on the JobIntentService worker thread with a blocking OkHttp call. A cscode
 * of 0 posts true; any other cscode and any exception share one retry budget of two extra
 * attempts, after which false is posted.
 */
package org.mirizo.phone.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.AppInfo;
import org.mirizo.phone.util.AppUtils;
import org.mirizo.phone.util.DeviceIdProvider;
import org.mirizo.phone.util.Event;
import org.mirizo.phone.util.Logger;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phones.R;
import org.json.JSONObject;

public class SendFCMInfoService extends JobIntentService {

    private int retryCount = 0;

    /**
     * JobIntentService needs every enqueue for a class to use the same job id, so callers should
     * go through this method.
     */
    public static void start(Context context, Intent intent) {
        enqueueWork(context, SendFCMInfoService.class, 10111, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Logger.info("SendFCMInfoService onHandleIntent myCustomArray");
        String deviceToken = intent.getStringExtra("fcm.token");
        Logger.info("SendFCMInfoService onHandleIntent deviceToken" + deviceToken);
        // A missing or empty token ends the work without a request and without posting any event.
        if (TextUtils.isEmpty(deviceToken)) {
            return;
        }
        // The push switch preference defaults to 0 and is sent as a string.
        int pushStatus = PreferenceUtil.getInt(getApplicationContext(), "push.message", 0);
        String json = buildTokenJson(deviceToken, pushStatus);
        // Reset before each work item, since the same instance may handle several items in turn.
        retryCount = 0;
        sendTokenInfo(json);

    }

    private void sendTokenInfo(String json) {
        try {
            Logger.info("SendFCMInfoService  sendTokenInfo" + json);
            String caller = AppInfo.CALLER;
            String appVersion = AppUtils.getAppVersion(getApplicationContext());
            String requestId = AppUtils.getRequestId(getApplicationContext());
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
            // The base URL comes from the "mirizo.api" system property when set, with the endpoint
            // path appended.
            String url = System.getProperty("mirizo.api", "http://api.example") + "/device/update";
            Request request = new Request.Builder()
                    .url(url + "?caller=" + caller
                            + "&appversion=" + appVersion
                            + "&requestid=" + requestId)
                    .post(requestBody)
                    .build();
            Response response = MiriZoApp.getInstance().getOkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("SendFCMInfoService pushToken server error" + response);
            }
            String resultString = response.body().string();
            Logger.info("SendFCMInfoService sendTokenInfo result" + resultString);
            JSONObject jsonObject = new JSONObject(resultString);
            // A reply without cscode keeps -1 and is treated as a failure, so it is retried.
            int status = -1;
            if (jsonObject.has("cscode")) {
                status = jsonObject.getInt("cscode");
            }
            Logger.info("SendFCMInfoService sendTokenInfo result cscode" + status);
            if (status == 0) {
                //发送成功
                MiriZoApp.getInstance().postEvent(new Event("refresh.network.connect", true));
            } else {
                // Non-zero codes and exceptions share the counter: a cscode of 1, then an
                // exception, then a cscode of 1 again move it 0 to 1 to 2, and the third result
                // posts false.
                if (retryCount < 2) {
                    retryCount++;
                    sendTokenInfo(json);
                } else {
                    //真正的发送失败了
                    MiriZoApp.getInstance().postEvent(new Event("refresh.network.connect", false));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (retryCount < 2) {
                retryCount++;
                sendTokenInfo(json);
            } else {
                MiriZoApp.getInstance().postEvent(new Event("refresh.network.connect", false));
            }

        }
    }

    /**
     * Builds the request body; the token stands in for the device id when the provider returns
     * none, and the language comes from a string resource, so it follows the locale the app's
     * resources resolve to. Returns null if building fails.
     */
    private String buildTokenJson(String deviceToken, int pushStatus) {
        try {
            String deviceId = DeviceIdProvider.getDeviceId(getApplicationContext());
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = deviceToken;
            }
            String language = getApplicationContext().getResources().getString(R.string.language);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_id", deviceId);
            jsonObject.put("device_token", deviceToken);
            jsonObject.put("device_language", language);
            jsonObject.put("push_switch", String.valueOf(pushStatus));
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
