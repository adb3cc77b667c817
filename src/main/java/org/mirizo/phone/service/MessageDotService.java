package org.mirizo.phone.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.mirizo.phone.AppInfo;
import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.util.AppUtils;
import org.mirizo.phone.util.DeviceIdProvider;
import org.mirizo.phone.util.Event;
import org.mirizo.phone.util.Logger;
import org.json.JSONObject;

/**
 * Asks the cloud how many of this device's messages are unread and posts the count as
 * "refresh.dot.state". Nothing is posted when the request fails.
 */
public class MessageDotService extends IntentService {

    public MessageDotService() {
        super("MessageDotService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String deviceId = DeviceIdProvider.getDeviceId(getApplicationContext());
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = FirebaseInstanceId.getInstance().getToken();
            }
            JSONObject json = new JSONObject();
            json.put("device_id", deviceId);
            String url = System.getProperty("mirizo.api", "http://api.example") + "/message/device_unread_count";
            Request request = new Request.Builder()
                    .url(url + "?caller=" + AppInfo.CALLER
                            + "&appversion=" + AppUtils.getAppVersion(getApplicationContext())
                            + "&requestid=" + AppUtils.getRequestId(getApplicationContext()))
                    .post(RequestBody.create(AppInfo.MEDIA_TYPE, json.toString()))
                    .build();
            Response response = MiriZoApp.getInstance().getOkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("MessageDotService getUnreadCount server error" + response);
            }
            JSONObject result = new JSONObject(response.body().string());
            if (result.optInt("cscode", -1) == 0) {
                MiriZoApp.getInstance().postEvent(new Event("refresh.dot.state", result.getInt("count")));
            }
        } catch (Exception e) {
            Logger.info("MessageDotService getUnreadCount failed", e);
        }
    }
}
