/*
 * Adds Volley networking to the controllers. post sends a JSON body and hands the reply, parsed
 * into the requested type, to the listener. requestLogin sends form fields to the login endpoint.
 * buildPageParams builds a JSON body with start and length values, the device id and the UI
 * language. Both request methods use the application's shared queue with a 30-second timeout and a
 * retry count of three.
 */
package org.mirizo.phone.controller;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.net.FormRequest;
import org.mirizo.phone.net.JsonBodyRequest;
import org.mirizo.phone.util.DeviceIdProvider;
import org.mirizo.phone.util.Logger;
import org.mirizo.phones.R;
import org.json.JSONObject;

public abstract class RequestController extends BaseController {
	
	/**
	 * Shared by both request methods and passed to DefaultRetryPolicy as the retry count.
	 */
	private static int retryCount = 3;
    public RequestController(FragmentActivity activity, Handler handler) {
		super(activity, handler);
	}

    /**
     * Use volley to send post request to server and get a json as result.
     * 
     * @param params params for request
     * @param url   url for request
     * @param classOfT  class object which we want to return to caller
     * @param listener  call back when request succeeds
     * @param errorListener  call back when request failed.
     */
    public <T> void  post(JSONObject params, String url, Class<T> classOfT, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        RequestQueue queue = MiriZoApp.getInstance().getRequestQueue();
        Logger.info("AbstractRequestControllerrequestPost getVolleyRequest" + url);
        Logger.info("AbstractRequestControllerrequestPost getVolleyRequest data " + (params==null?null:params.toString()));
        // A null params sends a null body. JsonBodyRequest parses the reply into classOfT before
        // the listener is called.
        JsonBodyRequest<T> request = new JsonBodyRequest<>(Request.Method.POST, url, params==null?null:params.toString(), classOfT, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, retryCount, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    public void requestLogin(Map<String, String> emailAndPassword, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        final RequestQueue queue = MiriZoApp.getInstance().getRequestQueue();
        // The auth host can be replaced through the system property mirizo.auth; the default host
        // is used when the property is unset.
        String url = System.getProperty("mirizo.auth", "https://auth.example") + "/auth/member.php?a=login";
        FormRequest request = new FormRequest(Request.Method.POST, url, emailAndPassword, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, retryCount, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * start and len are sent as strings, so a start of 0 and a len of 20 become "0" and "20". Any
     * exception while building, such as a failed resource lookup, is printed, and the partly
     * filled object is still returned.
     */
    public JSONObject buildPageParams(int start, int len){
        JSONObject json = new JSONObject();
        try {
            String deviceId = DeviceIdProvider.getDeviceId(activity.getApplicationContext());
            String deviceToken = FirebaseInstanceId.getInstance().getToken();
            // Fall back to the Firebase token when no device id is available
            if (TextUtils.isEmpty(deviceId)){
                deviceId = deviceToken;
            }
            String language = activity.getResources().getString(R.string.language);
            json.put("start", String.valueOf(start));
            json.put("len", String.valueOf(len));
            json.put("device_id", deviceId);
            json.put("device_language", language);
            Logger.info("MessageController  getJson " + deviceId + "   deviceToken" + deviceToken + "  language" + language);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
