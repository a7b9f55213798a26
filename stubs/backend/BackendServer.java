/*
 * Stand-in for the app's backend, its video service, its analytics collector and the news feed
 * hosts, which can't be had here. It serves files from a data folder that the run or test supplies:
 * a request for https://HOST/PATH is answered with DATA/HOST/PATH (a POST to .../api/NAME with
 * DATA/HOST/api/NAME.json). Computed answers: device registration (api/create_device), programme
 * reminders (api/program_push), a module's detail (api/module_detail), the paging of a playlist's
 * items (youtube/v3/playlistItems from DATA/HOST/youtube/playlist_ID.json, whose totalResults, when
 * given, counts entries that are not served, as hidden ones) and the analytics
 * events (jice/event). Port 443 speaks TLS with tls/server.jks, port 80 plain HTTP; the hosts
 * reach it through the JVM's hosts file (tls/hosts).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    public final File data;
    /** push token to device id, in order of registration */
    public final Map<String, String> devices = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** "did/piidx" to reminder minutes */
    public final Map<String, Integer> reminders = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
    /** every analytics event's parameters */
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** every request's method, host and path with its query */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpsServer https;
    private HttpServer http;

    public BackendServer(File data) {
        this.data = data;
    }

    public BackendServer start(File keyStore) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            requests.add(exchange.getRequestMethod() + " " + host + exchange.getRequestURI());
            byte[] body = answer(host, path, params);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", path.startsWith("/api/") || path.startsWith("/youtube/") || path.startsWith("/jice/") ? "application/json; charset=utf-8" : "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private byte[] answer(String host, String path, Map<String, String> params) throws IOException, JSONException {
        switch (path) {
            case "/api/create_device": {
                String did;
                synchronized (devices) {
                    did = devices.get(params.get("token"));
                    if (did == null) devices.put(params.get("token"), did = String.valueOf(devices.size() + 1));
                }
                return ok(new JSONObject().put("did", did));
            }
            case "/api/program_push": {
                String key = params.get("did") + "/" + params.get("piidx");
                int minutes = Integer.parseInt(params.get("minutes"));
                if (minutes > 0) reminders.put(key, minutes); else reminders.remove(key);
                return ok(new JSONObject());
            }
            case "/api/module_detail":
                return file(new File(data, host + "/api/module_detail_" + params.get("module") + ".json"));
            case "/youtube/v3/playlistItems":
                return playlistPage(host, params);
            case "/jice/event":
                events.add(params);
                return ok(new JSONObject());
        }
        if (path.startsWith("/api/")) return file(new File(data, host + path + ".json"));
        return file(new File(data, host + path));
    }

    /** One page of a playlist's items: pageToken is the index of the first item, maxResults the page size. */
    private byte[] playlistPage(String host, Map<String, String> params) throws IOException, JSONException {
        byte[] all = file(new File(data, host + "/youtube/playlist_" + params.get("playlistId") + ".json"));
        if (all == null) return null;
        JSONObject playlist = new JSONObject(new String(all, StandardCharsets.UTF_8));
        JSONArray items = playlist.getJSONArray("items");
        String token = params.get("pageToken");
        int from = token == null || token.isEmpty() ? 0 : Integer.parseInt(token);
        // maxResults has no upper limit here, unlike the YouTube Data API, which accepts only 0 to
        // 50.
        int to = Math.min(items.length(), from + Integer.parseInt(params.getOrDefault("maxResults", "5")));
        JSONArray page = new JSONArray();
        for (int i = from; i < to; i++) page.put(items.get(i));
        JSONObject answer = new JSONObject().put("items", page)
                .put("pageInfo", new JSONObject().put("totalResults", playlist.optInt("totalResults", items.length())));
        // As with the YouTube Data API, the last page has no nextPageToken, but here the token is
        // the next item's index where the API's tokens are opaque strings.
        if (to < items.length()) answer.put("nextPageToken", String.valueOf(to));
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 500).put("data", data).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] file(File file) throws IOException {
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
