/*
 * Stand-in for the vendor's cloud, which is another company's service and is not rebuilt here:
 * the paged message list, read marks, the unread count and the device update (push token and
 * switch), and a plain sign-in stand-in (accounts from the file, md5 passwords as the app sends
 * them, the app's error codes, a new token on success). State comes from a JSON file; answers are
 * computed from it and from each request. A message's image_url names an image file beside the
 * state file, served under /image/.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.CloudServer
 *          -Dexec.args="stubs/servers/cloud.json 8090"
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CloudServer {

    /** The state the file gave: "messages" (messageid, category, title, body, image_url, content_url) and "accounts" (email, password as md5). */
    public final JsonObject state;
    /** What each device sent last through device/update, by device_id. */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** Tokens handed out at sign-in, with their email. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** The messages each device has marked read, by device_id. */
    public final Map<String, Set<String>> read = new ConcurrentHashMap<>();
    private final HttpServer http;
    /** The folder that holds the images the messages name. */
    private final Path folder;

    public CloudServer(JsonObject state, Path folder, int port) throws IOException {
        this.state = state;
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
    }

    public static CloudServer fromFile(String file, int port) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        return new CloudServer(JsonParser.parseString(json).getAsJsonObject(),
                Paths.get(file).toAbsolutePath().getParent(), port);
    }

    public static void main(String[] args) throws Exception {
        CloudServer server = fromFile(args[0], Integer.parseInt(args[1]));
        server.start();
        System.out.println("cloud: " + server.baseUrl());
        Thread.currentThread().join();
    }

    /** The base for the settings mirizo.api, mirizo.push and mirizo.auth. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/image/")) {
            image(exchange, path.substring("/image/".length()));
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject answer;
        try {
            answer = answer(path, body);
        } catch (RuntimeException e) {
            answer = new JsonObject();
            answer.addProperty("cscode", 400);
        }
        MediaServer.respond(exchange, answer == null ? 404 : 200, answer == null ? new JsonObject() : answer);
    }

    private JsonObject answer(String path, String body) {
        switch (path) {
            case "/message/index":
                return page(JsonParser.parseString(body).getAsJsonObject());
            case "/message/device_update_message": {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                Set<String> seen = readBy(request.get("device_id").getAsString());
                for (String id : request.get("message_ids").getAsString().split(",")) {
                    seen.add(id.trim());
                }
                return code(0);
            }
            case "/message/device_unread_count": {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                Set<String> seen = readBy(request.get("device_id").getAsString());
                int count = 0;
                for (JsonElement message : state.getAsJsonArray("messages")) {
                    count += seen.contains(id(message)) ? 0 : 1;
                }
                JsonObject answer = code(0);
                answer.addProperty("count", count);
                return answer;
            }
            case "/device/update": {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                if (!request.has("device_id") || !request.has("device_token")) {
                    return code(1);
                }
                devices.put(request.get("device_id").getAsString(), request);
                return code(0);
            }
            case "/auth/member.php":
                return signIn(form(body));
            default:
                return null;
        }
    }

    /** Sends the image file that a message names, or 404 for a name no message has. */
    private void image(HttpExchange exchange, String name) throws IOException {
        for (JsonElement message : state.getAsJsonArray("messages")) {
            JsonElement url = message.getAsJsonObject().get("image_url");
            if (url != null && url.getAsString().equals(name)) {
                byte[] image = Files.readAllBytes(folder.resolve(name));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, image.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(image);
                }
                return;
            }
        }
        MediaServer.respond(exchange, 404, new JsonObject());
    }

    /** start and len as the app sends them; data holds that slice, read marks per device. */
    private JsonObject page(JsonObject request) {
        JsonArray messages = state.getAsJsonArray("messages");
        int start = Math.min(Integer.parseInt(request.get("start").getAsString()), messages.size());
        int end = Math.min(start + Integer.parseInt(request.get("len").getAsString()), messages.size());
        Set<String> seen = readBy(request.get("device_id").getAsString());
        JsonArray data = new JsonArray();
        for (int i = start; i < end; i++) {
            JsonObject message = messages.get(i).getAsJsonObject();
            boolean isRead = seen.contains(id(message));
            JsonObject info = message.deepCopy();
            info.addProperty("status", isRead ? "3" : "1");
            info.remove("category");
            if (info.has("image_url")) {
                info.addProperty("image_url", baseUrl() + "/image/" + info.get("image_url").getAsString());
            }
            JsonArray infos = new JsonArray();
            infos.add(info);
            JsonObject entry = new JsonObject();
            entry.addProperty("category", message.get("category").getAsString());
            entry.addProperty("is_view", isRead ? "1" : "0");
            entry.add("message_info", infos);
            data.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("start", start);
        answer.addProperty("len", end - start);
        answer.addProperty("total", messages.size());
        answer.add("data", data);
        return answer;
    }

    private JsonObject signIn(Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return MediaServer.error(100003, "email format");
        }
        for (JsonElement account : state.getAsJsonArray("accounts")) {
            JsonObject entry = account.getAsJsonObject();
            if (entry.get("email").getAsString().equalsIgnoreCase(email)
                    && entry.get("password").getAsString().equalsIgnoreCase(form.getOrDefault("password", ""))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, email);
                JsonObject result = new JsonObject();
                result.addProperty("token", token);
                JsonObject answer = new JsonObject();
                answer.add("result", result);
                return answer;
            }
        }
        return MediaServer.error(100002, "wrong email or password");
    }

    private Set<String> readBy(String deviceId) {
        return read.computeIfAbsent(deviceId, key -> ConcurrentHashMap.newKeySet());
    }

    private static String id(JsonElement message) {
        return message.getAsJsonObject().get("messageid").getAsString();
    }

    private static JsonObject code(int cscode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("cscode", cscode);
        return answer;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
