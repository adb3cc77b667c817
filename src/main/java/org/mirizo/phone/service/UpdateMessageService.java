/*
 * Marks the messages named in the "message_ids" extra with a status of 3 for this device on the
 * API server and reports the outcome as a "refresh.message.state" event. Each intent makes one
 * blocking OkHttp call on the IntentService worker thread, with no retry. Only a reply whose
 * cscode is 0 posts true; a non-2xx status, a missing or non-zero cscode, or any exception posts
 * false.
 */
package org.mirizo.phone.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.AppInfo;
import org.mirizo.phone.util.AppUtils;
import org.mirizo.phone.util.DeviceIdProvider;
import org.mirizo.phone.util.Event;
import org.mirizo.phone.util.Logger;
import org.json.JSONObject;

public class UpdateMessageService extends IntentService {

    public UpdateMessageService() {
        super("UpdateMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The id string is passed through unchanged into the JSON body; its format is whatever the
        // caller put in the extra.
        String messageIds = intent.getStringExtra("message_ids");
        updateMessageStatus(messageIds);
    }

    private void updateMessageStatus(String messageIds) {
        try {
            String caller = AppInfo.CALLER;
            String appVersion = AppUtils.getAppVersion(getApplicationContext());
            String requestId = AppUtils.getRequestId(getApplicationContext());
            RequestBody requestBody = RequestBody.create(AppInfo.MEDIA_TYPE, buildUpdateJson(messageIds));
            String url = System.getProperty("mirizo.api", "http://api.example") + "/message/device_update_message";
            Request request = new Request.Builder()
                    .url(url + "?caller=" + caller
                            + "&appversion=" + appVersion
                            + "&requestid=" + requestId)
                    .post(requestBody)
                    .build();
            Response response = MiriZoApp.getInstance().getOkHttpClient().newCall(request).execute();
            // A non-2xx reply closes the response and throws, so the catch below posts false.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("SMessageDotService getUnreadCount server error" + response);
            }
            String resultString = response.body().string();
            Logger.info("MessageDotService getUnreadCount result" + resultString);
            JSONObject jsonObject = new JSONObject(resultString);
            // A reply without cscode keeps -1 and so reports false.
            int status = -1;
            if (jsonObject.has("cscode")) {
                status = jsonObject.getInt("cscode");
            }
            Logger.info("MessageDotService getUnreadCount result cscode" + status);
            if (status == 0) {
                MiriZoApp.getInstance().postEvent(new Event("refresh.message.state", true));
            } else {
                MiriZoApp.getInstance().postEvent(new Event("refresh.message.state", false));
            }
        } catch (Exception e) {
            e.printStackTrace();
            MiriZoApp.getInstance().postEvent(new Event("refresh.message.state", false));
        }
    }

    private String buildUpdateJson(String messageIds) {
        try {
            String deviceId = DeviceIdProvider.getDeviceId(getApplicationContext());
            // The token is fetched on every call but only used when the provider returns no device
            // id.
            String pushToken = FirebaseInstanceId.getInstance().getToken();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = pushToken;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("message_ids", messageIds);
            jsonObject.put("device_id", deviceId);
            // The status is always the fixed value 3, whatever the caller passes.
            jsonObject.put("message_status", 3);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
