/*
 * Serves HTTPS on loopback at the given port, answering from data.json after every "{server}" in
 * it becomes this server's base URL; the key store path and password come from the javax.net.ssl
 * system properties. Each request goes through handle, which picks the answer by path and reads
 * placement_id or id from the query. A stats post is decoded into an event, and any unmatched path
 * is recorded with its raw query as a hit. Both lists are kept under the instance lock, and
 * events() and hits() hand out copies for the name and path lookups. Any exception while handling
 * is answered with status 500.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the ad server (not the real service): HTTPS on loopback with the keystore named by
 * javax.net.ssl.keyStore, answering from data.json beside this file. It serves offers, asset
 * documents, interactive campaigns and their media, and files; an unknown placement gets the
 * no-fill answer. Stats events (decoded) and tracking hits are kept for runs and tests to read.
 */
public class AdServerStandIn {
    public static final Path DIR = Paths.get("stubs", "server");
    public final HttpsServer server;
    public final String base;
    public final JSONObject data;
    public final List<JSONObject> events = new ArrayList<>();
    public final List<String> hits = new ArrayList<>();

    public AdServerStandIn(int port) throws Exception {
        base = "https://localhost:" + port;
        data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8)
                .replace("{server}", base));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<String> hits() {
        return new ArrayList<>(hits);
    }

    /** The decoded events with this name. */
    public List<JSONObject> events(String name) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : events()) {
            if (name.equals(event.optString("event"))) found.add(event);
        }
        return found;
    }

    /** How often a tracking path was hit. */
    public int hitCount(String path) {
        int count = 0;
        for (String hit : hits()) {
            if (hit.equals(path) || hit.startsWith(path + "?")) count++;
        }
        return count;
    }

    public void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if (path.equals("/offers")) {
                JSONArray items = data.getJSONObject("offers").optJSONArray(String.valueOf(query.get("placement_id")));
                send(exchange, 200, items == null ? noFill() : ok(items));
            } else if (path.startsWith("/assets/")) {
                JSONObject doc = data.getJSONObject("assets").optJSONObject(path.substring(8));
                send(exchange, doc == null ? 404 : 200, String.valueOf(doc));
            } else if (path.equals("/campaign")) {
                JSONObject campaign = data.getJSONObject("campaigns").optJSONObject(String.valueOf(query.get("placement_id")));
                send(exchange, 200, campaign == null ? noFill() : ok(campaign));
            } else if (path.equals("/media")) {
                JSONObject media = data.getJSONObject("media").optJSONObject(String.valueOf(query.get("id")));
                send(exchange, 200, media == null ? noFill() : ok(media));
            } else if (path.startsWith("/files/")) {
                Path file = DIR.resolve(Paths.get(path.substring(7)).getFileName());
                sendBytes(exchange, Files.exists(file) ? 200 : 404, Files.exists(file) ? Files.readAllBytes(file) : new byte[0]);
            } else if (path.equals("/stats")) {
                Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject event = new JSONObject(decode(body.get("data"), body.get("app_key")));
                synchronized (this) {
                    events.add(event);
                }
                send(exchange, 200, ok(new JSONObject()));
            } else {
                String query1 = exchange.getRequestURI().getRawQuery();
                synchronized (this) {
                    hits.add(query1 == null ? path : path + "?" + query1);
                }
                send(exchange, 200, "ok");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
    }

    public static String ok(Object payload) {
        return new JSONObject(Map.of("code", 0, "msg", "ok", "data", payload)).toString();
    }

    public static String noFill() {
        return new JSONObject(Map.of("code", 1001, "msg", "no fill")).toString();
    }

    /**
     * Undoes the SDK's stats encoding: gzip over Base64 over a XOR with the app key's bytes.
     */
    public static String decode(String data, String key) throws Exception {
        byte[] zipped = data.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            in.transferTo(out);
        }
        byte[] bytes = Base64.getDecoder().decode(out.toByteArray());
        for (byte k : key.getBytes(StandardCharsets.UTF_8)) {
            for (int i = 0; i < bytes.length; i++) bytes[i] ^= k;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static Map<String, String> form(String raw) throws Exception {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    public static void send(HttpExchange exchange, int status, String body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void sendBytes(HttpExchange exchange, int status, byte[] body) throws Exception {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
