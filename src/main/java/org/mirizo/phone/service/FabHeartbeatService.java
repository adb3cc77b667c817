package org.mirizo.phone.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.net.PushUrlBuilder;
import org.mirizo.phone.util.DeviceIdProvider;
import org.mirizo.phone.util.Logger;
import org.mirizo.phone.util.PreferenceUtil;
import org.json.JSONObject;

/**
 * Tells the saved media server that this registered device is still there, once per start.
 */
public class FabHeartbeatService extends IntentService {

    public FabHeartbeatService() {
        super("FabHeartbeatService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String ip = PreferenceUtil.getString(getApplicationContext(), "server_ip", "");
        int port = PreferenceUtil.getInt(getApplicationContext(), "server_port", 0);
        if (TextUtils.isEmpty(ip) || port <= 0) {
            return;
        }
        try {
            String deviceId = DeviceIdProvider.getDeviceId(getApplicationContext());
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = FirebaseInstanceId.getInstance().getToken();
            }
            JSONObject params = new JSONObject();
            params.put("device_id", deviceId);
            JSONObject json = PushUrlBuilder.buildRequestWithParams(PushUrlBuilder.METHOD_HEARTBEAT, params);
            Request request = new Request.Builder()
                    .url(PushUrlBuilder.getServerUrl(ip, port))
                    .post(RequestBody.create(MediaType.parse("application/json"), json.toString()))
                    .build();
            Response response = MiriZoApp.getInstance().getOkHttpClient().newCall(request).execute();
            Logger.info("FabHeartbeatService heartbeat " + response.code());
            response.close();
        } catch (Exception e) {
            Logger.info("FabHeartbeatService heartbeat failed", e);
        }
    }
}
