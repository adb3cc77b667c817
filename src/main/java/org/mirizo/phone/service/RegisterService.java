/*
 * Registers this device with the push server whose address is stored in preferences and starts
 * FabHeartbeatService when the server answers "success". Each intent runs on the IntentService
 * worker thread and makes a blocking OkHttp call, so no callback is involved. Any exception in the
 * request or its parsing retries the whole registration, up to two extra times per intent.
 */
package org.mirizo.phone.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.bean.Register;
import org.mirizo.phone.net.PushUrlBuilder;
import org.mirizo.phone.util.DeviceIdProvider;
import org.mirizo.phone.util.JsonUtil;
import org.mirizo.phone.util.LocalIpProvider;
import org.mirizo.phone.util.Logger;
import org.mirizo.phone.util.PreferenceUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterService extends IntentService {

    /**
     * Counts retries for the current intent only; it is reset at the start of each intent because
     * one instance handles queued intents in turn, and a count left over from a previous intent
     * would cut the next one's retries short.
     */
    private int retryCount = 0;

    public RegisterService() {
        super("RegisterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        retryCount = 0;
        registerDevice();
    }

    private void registerDevice() {
        String ip = PreferenceUtil.getString(getApplicationContext(), "server_ip", "");
        int port = PreferenceUtil.getInt(getApplicationContext(), "server_port", 0);
        // Unlike NotificationService, a negative port is also treated as unset here; with no
        // server nothing is sent and no retry happens.
        if (!TextUtils.isEmpty(ip) && port > 0) {
            JSONObject jsonObject = new JSONObject();
            String deviceId = DeviceIdProvider.getDeviceId(getApplicationContext());
            String pushToken = FirebaseInstanceId.getInstance().getToken();
            if (TextUtils.isEmpty(deviceId)) {
                // The push token is used as the device id when the provider returns none.
                deviceId = pushToken;
            }
            try {
                String ipAddress = LocalIpProvider.getIpAddress(getApplicationContext());
                jsonObject.put("ip", ipAddress);
                jsonObject.put("device_name", Build.MODEL);
                // The port sent is a fixed value, not the server port read from preferences.
                jsonObject.put("port", 34080);
                jsonObject.put("device_id", deviceId);
                jsonObject.put("device", "android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String url = PushUrlBuilder.getServerUrl(ip, port);
                JSONObject json = PushUrlBuilder.buildRequestWithParams(PushUrlBuilder.METHOD_REGISTER, jsonObject);
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
                Logger.info("RegisterService register json " + json.toString());
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                Response response = MiriZoApp.getInstance().getOkHttpClient().newCall(request).execute();
                // A non-2xx reply closes the response and throws, so it lands in the catch below
                // and counts as a retry.
                if (!response.isSuccessful()){
                    response.close();
                    throw new IOException("RegisterService server error" + response);
                }
                String resultString = response.body().string();
                Logger.info("RegisterService register result " + resultString);
                Register register = JsonUtil.fromJson(resultString, Register.class);
                if (register != null && register.getResult() != null) {
                    String result = register.getResult().getRet().getResult();
                    // Any other result value ends the intent silently without a retry.
                    if ("success".equals(result)) {
                        startService(new Intent(this, FabHeartbeatService.class));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // At most three attempts in total: failures move retryCount 0 to 1 to 2, and the
                // third failure stops.
                if (retryCount < 2) {
                    retryCount++;
                    registerDevice();
                }
            }
        }
    }
}
