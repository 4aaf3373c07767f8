// Stand-in for the Notificare push REST server: in-memory, answers the SDK's endpoints from what it was sent.
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves http://127.0.0.1:PORT (java pushserver.PushServer [PORT], default 18099; the app finds it
 * through -Dnotificare.url). Besides the SDK's endpoints it takes POST /notification and POST
 * /region (a notification or region to hold) and POST /webhook/... (a webhook's target). Every
 * request is printed.
 */
public class PushServer {
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> notifications = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> replies = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> triggers = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> webhooks = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> regions = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** OAuth2 access tokens and password reset tokens, each to the user's email. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, String> resetTokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    public PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("push server at " + new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 18099).url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = read(exchange.getRequestBody());
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        System.out.println("push server: " + method + " " + path + " "
                + (path.startsWith("/upload/") ? body.length + " bytes" : new String(body, StandardCharsets.UTF_8)));
        int status = 200;
        Object answer;
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null && !path.startsWith("/webhook/")) {
                status = 401;
                answer = error("Missing credentials");
            } else {
                answer = answer(method, path.split("/"), body, auth);
            }
        } catch (Failure f) {
            status = f.status;
            answer = f.json;
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = error("Bad request: " + e.getMessage());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // One exchange per connection, as the SDK asks (Connection: close, which the JDK client drops).
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Object answer(String method, String[] p, byte[] raw, String auth) throws JSONException, Failure {
        String route = method + " " + (p.length > 1 ? p[1] : "");
        String arg = p.length > 2 ? decode(p[2]) : "";
        if (route.equals("POST oauth")) return token(new String(raw, StandardCharsets.UTF_8));
        if (route.equals("POST upload")) {
            String name = "/" + UUID.randomUUID() + ".jpg";
            uploads.put(name, raw);
            return new JSONObject().put("filename", name);
        }
        JSONObject body = raw.length == 0 ? new JSONObject() : new JSONObject(new String(raw, StandardCharsets.UTF_8));
        switch (route) {
            case "GET application":
                return new JSONObject().put("application", new JSONObject().put("name", "Go")
                        .put("services", new JSONObject().put("oauth2", true).put("locationServices", true)));
            case "POST device":
                devices.put(body.getString("deviceID"), body.put("tags", new JSONArray()));
                return new JSONObject();
            case "PUT device":
            case "DELETE device":
            case "GET device":
                return device(method, arg, p.length > 3 ? p[3] : "", body);
            case "GET region":
                return new JSONObject().put("regions", nearest(Double.parseDouble(p[3]), Double.parseDouble(p[4])));
            case "POST region":
                regions.add(body.put("_id", body.optString("_id", UUID.randomUUID().toString())));
                return body;
            case "GET notification":
                if (!notifications.containsKey(arg)) throw new Failure(404, "Notification not found");
                return new JSONObject().put("notification", notifications.get(arg));
            case "POST notification":
                body.put("_id", body.optString("_id", UUID.randomUUID().toString()));
                notifications.put(body.getString("_id"), body);
                return new JSONObject().put("notification", body);
            case "POST event":
                events.add(body);
                return new JSONObject();
            case "POST reply":
                replies.add(body);
                return new JSONObject();
            case "POST trigger":
                triggers.add(body.put("trigger", arg));
                return new JSONObject();
            case "POST webhook":
                webhooks.add(body.put("path", String.join("/", p)));
                return new JSONObject();
            case "POST user":
                return createUser(body);
            case "GET user":
            case "PUT user":
                return user(arg, p.length > 3 ? decode(p[3]) : "", body, auth);
            default:
                throw new Failure(404, "No such endpoint: " + route);
        }
    }

    private JSONObject device(String method, String id, String action, JSONObject body) throws JSONException, Failure {
        JSONObject device = devices.get(id);
        if (device == null) throw new Failure(404, "Device not found");
        JSONArray tags = device.getJSONArray("tags");
        if (method.equals("DELETE")) {
            devices.remove(id);
        } else if (action.equals("addtags")) {
            for (int i = 0; i < body.getJSONArray("tags").length(); i++) {
                if (!tags.toString().contains("\"" + body.getJSONArray("tags").getString(i) + "\"")) tags.put(body.getJSONArray("tags").getString(i));
            }
        } else if (action.equals("removetag")) {
            for (int i = tags.length() - 1; i >= 0; i--) {
                if (tags.getString(i).equals(body.getString("tag"))) tags.remove(i);
            }
        } else if (action.equals("cleartags")) {
            device.put("tags", new JSONArray());
        } else if (action.equals("tags")) {
            return new JSONObject().put("tags", tags);
        } else {
            for (java.util.Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                device.put(key, body.get(key));
            }
        }
        return new JSONObject();
    }

    /** The ten regions whose centres lie nearest to the point (GET /region/bylocation/LAT/LNG). */
    private JSONArray nearest(double latitude, double longitude) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>(regions);
        Map<JSONObject, Double> distance = new java.util.HashMap<>();
        for (JSONObject region : sorted) {
            JSONArray at = region.getJSONObject("geometry").getJSONArray("coordinates");
            distance.put(region, Math.hypot(at.getDouble(1) - latitude, (at.getDouble(0) - longitude) * Math.cos(Math.toRadians(latitude))));
        }
        sorted.sort((a, b) -> Double.compare(distance.get(a), distance.get(b)));
        return new JSONArray(sorted.subList(0, Math.min(10, sorted.size())));
    }

    private JSONObject createUser(JSONObject body) throws JSONException, Failure {
        String email = body.getString("email");
        if (users.containsKey(email)) throw new Failure(409, "User already exists");
        users.put(email, body.put("userID", UUID.randomUUID().toString()));
        return new JSONObject();
    }

    private JSONObject user(String action, String arg, JSONObject body, String auth) throws JSONException, Failure {
        switch (action) {
            case "check":
                if (!users.containsKey(arg)) throw new Failure(404, "User not found");
                return new JSONObject();
            case "sendpassword": {
                if (!users.containsKey(body.getString("email"))) throw new Failure(404, "User not found");
                String token = UUID.randomUUID().toString();
                resetTokens.put(token, body.getString("email"));
                System.out.println("push server: reset token for " + body.getString("email") + ": " + token);
                return new JSONObject();
            }
            case "resetpassword": {
                String email = resetTokens.remove(arg);
                if (email == null) throw new Failure(404, "Invalid reset token");
                users.get(email).put("password", body.getString("password"));
                return new JSONObject();
            }
            default:
                break;
        }
        String email = auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (email == null) throw new Failure(401, "Invalid access token");
        JSONObject user = users.get(email);
        if (action.equals("changepassword")) {
            user.put("password", body.getString("password"));
            return new JSONObject();
        }
        if (action.equals("generatetoken")) user.put("accessToken", UUID.randomUUID().toString());
        return new JSONObject().put("user", new JSONObject().put("userID", user.getString("userID"))
                .put("userName", user.optString("name", email)).put("accessToken", user.optString("accessToken", null)));
    }

    /** The OAuth2 password grant, for users created here. */
    private JSONObject token(String form) throws JSONException, Failure {
        Map<String, String> fields = new ConcurrentHashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) fields.put(decode(kv[0]), decode(kv[1]));
        }
        JSONObject user = users.get(fields.getOrDefault("username", ""));
        if (!"password".equals(fields.get("grant_type")) || user == null || !user.getString("password").equals(fields.get("password"))) {
            throw new Failure(400, new JSONObject().put("error", "invalid_grant").put("error_description", "Invalid email or password"));
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getString("email"));
        // Tokens here never expire although the answer gives expires_in as 3600 seconds, and the
        // refresh token is not stored, so it cannot be exchanged.
        return new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600)
                .put("refresh_token", UUID.randomUUID().toString());
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** An error answer: its status and JSON body. */
    private static final class Failure extends Exception {
        final int status;
        final JSONObject json;

        Failure(int status, String message) {
            this(status, error(message));
        }

        Failure(int status, JSONObject json) {
            this.status = status;
            this.json = json;
        }
    }
}
