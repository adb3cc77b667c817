package org.mirizo.phone.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to a media server: one JSON-RPC endpoint per server, the call named by "method".
 */
public class PushUrlBuilder {

    public static final String SERVER_INFO = "server.info";
    public static final String TASK_INFO_LIST = "task.list";
    public static final String METHOD_GET_MESSAGE = "message.get";
    public static final String METHOD_REGISTER = "device.register";
    public static final String METHOD_HEARTBEAT = "device.heartbeat";

    private static String serverIp;
    private static int serverPort;

    public static String getServerUrl(String ip, int port) {
        return "http://" + ip + ":" + port + "/jsonrpc";
    }

    public static JSONObject buildRequestWithParams(String method, JSONObject params) {
        JSONObject request = new JSONObject();
        try {
            request.put("jsonrpc", "2.0");
            request.put("method", method);
            request.put("params", params);
            request.put("id", 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return request;
    }

    public static JSONObject buildRequest(String method) {
        return buildRequestWithParams(method, new JSONObject());
    }

    /**
     * Remembers the server the user picked last.
     */
    public static void setServerAddress(String ip, int port) {
        serverIp = ip;
        serverPort = port;
    }
}
