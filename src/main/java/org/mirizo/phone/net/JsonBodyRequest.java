package org.mirizo.phone.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.nio.charset.StandardCharsets;

import org.mirizo.phone.util.JsonUtil;

/**
 * Sends a JSON body and maps the JSON answer onto a bean class.
 */
public class JsonBodyRequest<T> extends JsonRequest<T> {

    private final Class<T> classOfT;

    public JsonBodyRequest(int method, String url, String body, Class<T> classOfT,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        this.classOfT = classOfT;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, StandardCharsets.UTF_8);
            return Response.success(JsonUtil.fromJson(json, classOfT), HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }
}
