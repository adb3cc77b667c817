/*
 * Stand-in for the LAN media server the app finds and polls; the real one is another product and
 * is not rebuilt here. From the state in a JSON file it answers SSDP searches as one server, says
 * byebye when it stops, and serves the app's JSON-RPC calls over HTTP: server info, the task list,
 * queued messages (each handed out once), device registration and heartbeats.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.MediaServer
 *          -Dexec.args="stubs/servers/media.json 127.0.0.1:1900 33080"
 */
package standin;

import cn.goland.newssdp.NewSsdp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MediaServer {

    /** The state the file gave: uuid, name, type, version, protocol, vtxport, tcpport, maxAge, tasks, messages. */
    public final JsonObject state;
    /** Registered devices by device_id, as they registered. */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** When each device last sent a heartbeat, by device_id. */
    public final Map<String, Long> heartbeats = new ConcurrentHashMap<>();

    private final Set<SocketAddress> searchers = ConcurrentHashMap.newKeySet();
    private final DatagramSocket ssdp;
    private final HttpServer http;
    private final InetAddress host;

    /**
     * Listens for SSDP on ssdpAddress (host:port, port 0 for a free one) and for HTTP on the same
     * host at httpPort (0 for a free one).
     */
    public MediaServer(JsonObject state, String ssdpAddress, int httpPort) throws IOException {
        this.state = state;
        String[] address = ssdpAddress.split(":");
        host = InetAddress.getByName(address[0]);
        ssdp = new DatagramSocket(new InetSocketAddress(host, Integer.parseInt(address[1])));
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        http.createContext("/jsonrpc", this::serve);
    }

    public static MediaServer fromFile(String file, String ssdpAddress, int httpPort) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        return new MediaServer(JsonParser.parseString(json).getAsJsonObject(), ssdpAddress, httpPort);
    }

    public static void main(String[] args) throws Exception {
        final MediaServer server = fromFile(args[0], args[1], Integer.parseInt(args[2]));
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("media server: SSDP on " + server.ssdpAddress() + ", HTTP port " + server.httpPort());
        Thread.currentThread().join();
    }

    public String ssdpAddress() {
        return host.getHostAddress() + ":" + ssdp.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public void start() {
        http.start();
        Thread thread = new Thread(this::answerSearches, "media-ssdp");
        thread.setDaemon(true);
        thread.start();
    }

    /** Says byebye to every searcher, then closes both sockets. */
    public void stop() {
        if (ssdp.isClosed()) {
            return;
        }
        send("NOTIFY * HTTP/1.1", "ssdp:byebye");
        ssdp.close();
        http.stop(0);
    }

    /** The server as SSDP announces it: its address is the HTTP server's. */
    NewSsdp.SStateInfo info() {
        NewSsdp.SStateInfo info = new NewSsdp.SStateInfo();
        info.device_uuid_ = text("uuid");
        info.device_name_ = text("name");
        info.service_type_ = text("type");
        info.service_hostip_ = host.getHostAddress();
        info.service_hostport_ = String.valueOf(httpPort());
        info.service_protocol_ = text("protocol");
        info.service_version_ = text("version");
        info.service_vtxport = text("vtxport");
        info.service_tcpport = text("tcpport");
        return info;
    }

    private String text(String key) {
        JsonElement value = state.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private void answerSearches() {
        byte[] buffer = new byte[4096];
        while (!ssdp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                ssdp.receive(packet);
            } catch (IOException e) {
                return;
            }
            Map<String, String> request = NewSsdp.parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            String st = request.get("ST");
            if (request.get("").startsWith("M-SEARCH") && ("ssdp:all".equals(st) || text("type").equals(st))) {
                searchers.add(packet.getSocketAddress());
                reply(packet.getSocketAddress(), "HTTP/1.1 200 OK", null);
            }
        }
    }

    /** Sends a message to every address that has searched: an answer, or NOTIFY with its NTS. */
    private void send(String startLine, String nts) {
        for (SocketAddress searcher : searchers) {
            reply(searcher, startLine, nts);
        }
    }

    private void reply(SocketAddress to, String startLine, String nts) {
        StringBuilder message = new StringBuilder(startLine).append("\r\n");
        int maxAge = state.has("maxAge") ? state.get("maxAge").getAsInt() : 1800;
        for (Map.Entry<String, String> header : NewSsdp.toHeaders(info(), maxAge).entrySet()) {
            String name = nts != null && header.getKey().equals("ST") ? "NT" : header.getKey();
            if (header.getValue() != null) {
                message.append(name).append(": ").append(header.getValue()).append("\r\n");
            }
        }
        if (nts != null) {
            message.append("NTS: ").append(nts).append("\r\n");
        }
        byte[] data = message.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
        try {
            ssdp.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            // the searcher is gone
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject request = JsonParser.parseReader(body).getAsJsonObject();
            JsonObject params = request.has("params") ? request.getAsJsonObject("params") : new JsonObject();
            answer = call(request.get("method").getAsString(), params);
        } catch (RuntimeException e) {
            answer = error(-32700, "Parse error");
        }
        respond(exchange, 200, answer);
    }

    /** Sends a JSON answer; the cloud stand-in answers the same way. */
    static void respond(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JsonObject call(String method, JsonObject params) {
        switch (method) {
            case "server.info": {
                JsonObject result = new JsonObject();
                result.addProperty("devicename", text("name"));
                result.addProperty("deviceuuid", text("uuid"));
                result.addProperty("servicename", text("name"));
                result.addProperty("servicetype", text("type"));
                result.addProperty("protocol", text("protocol"));
                result.addProperty("version", text("version"));
                result.addProperty("vtxport", text("vtxport"));
                result.addProperty("tcpport", text("tcpport"));
                return result(result);
            }
            case "task.list": {
                JsonObject ret = new JsonObject();
                ret.add("workitems", state.has("tasks") ? state.get("tasks") : new JsonArray());
                return ret(true, ret);
            }
            case "message.get": {
                JsonObject ret = new JsonObject();
                synchronized (state) {
                    ret.add("msgs", state.has("messages") ? state.remove("messages") : new JsonArray());
                    state.add("messages", new JsonArray());
                }
                return ret(true, ret);
            }
            case "device.register": {
                boolean complete = true;
                for (String field : new String[]{"ip", "device_name", "port", "device_id", "device"}) {
                    complete &= params.has(field) && !params.get(field).isJsonNull()
                            && !params.get(field).getAsString().isEmpty();
                }
                if (complete) {
                    devices.put(params.get("device_id").getAsString(), params);
                }
                JsonObject ret = new JsonObject();
                ret.addProperty("result", complete ? "success" : "missing device fields");
                return ret(complete, ret);
            }
            case "device.heartbeat": {
                String deviceId = params.has("device_id") ? params.get("device_id").getAsString() : "";
                boolean known = devices.containsKey(deviceId);
                if (known) {
                    heartbeats.put(deviceId, System.currentTimeMillis());
                }
                return ret(known, new JsonObject());
            }
            default:
                return error(-32601, "Method not found: " + method);
        }
    }

    private static JsonObject result(JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    /** The usual answer shape: result.flag and result.ret. */
    private static JsonObject ret(boolean flag, JsonObject ret) {
        JsonObject result = new JsonObject();
        result.addProperty("flag", flag);
        result.add("ret", ret);
        return result(result);
    }

    static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }
}
