package com.fenrovo.server;

import com.fenrovo.server.Store.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's own server, which cannot be had here: a plain HTTP server on the
 * loopback address that keeps users, foods, diary entries, targets, biometrics and photos in
 * memory (seeded from resources/seed) and answers from that state. It serves
 * POST api/v2/&lt;endpoint&gt; (JSON), the multipart photoupload, check_messages, the chart page
 * mobileCharts.jsp, mobileDeviceIntegrations.html, the web pages the app opens in its web login
 * view (vanilla, mercola_mobile), the stored photos (photo/&lt;id&gt;) and the email validation
 * link (validate?email=).
 * <p>
 * Start: {@code java com.fenrovo.server.FenrovoServer <port>}; in tests
 * {@code new FenrovoServer(0).start()}, then point the app at {@link #url()} through the system
 * property {@code fenrovo.server}.
 */
public class FenrovoServer {

    private final Store store = new Store();
    private final Api api = new Api(store, this);
    private final int requestedPort;
    private HttpServer http;

    /** Port 0 takes any free port. */
    public FenrovoServer(int port) {
        this.requestedPort = port;
    }

    public static void main(String[] args) throws IOException {
        FenrovoServer server = new FenrovoServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Fenrovo stand-in server at " + server.url());
    }

    public FenrovoServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address, ending in "/", e.g. http://127.0.0.1:8080/ (the value for fenrovo.server). */
    public String url() {
        return "http://" + http.getAddress().getHostString() + ":" + port() + "/";
    }

    /** The server's state: users (their prefs, targets, entries), foods, sessions, photos. */
    public Store store() {
        return store;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (store) {
                if (path.startsWith("/api/v2/")) {
                    reply(ex, 200, "application/json", apiCall(path.substring(8), new String(body, StandardCharsets.UTF_8)));
                } else if (path.equals("/photoupload")) {
                    reply(ex, 200, "text/plain", upload(ex, body));
                } else if (path.startsWith("/photo/") && store.photos.containsKey(path.substring(7))) {
                    reply(ex, 200, "image/jpeg", store.photos.get(path.substring(7)));
                } else if (path.equals("/mobileCharts.jsp")) {
                    reply(ex, 200, "text/html", page("Chart", chart(sessionUser(ex), query(ex))));
                } else if (path.equals("/mobileDeviceIntegrations.html")) {
                    User u = sessionUser(ex);
                    reply(ex, 200, "text/html", page("Device integrations", u == null ? "<p>Not logged in</p>"
                            : "<p>" + esc(u.email) + "</p><p>No devices connected. Weight, sleep and activity from a device"
                            + " arrive as diary entries.</p>"));
                } else if (path.equals("/vanilla")) {
                    reply(ex, 200, "text/html", page("Forum", "<p>The community forum.</p>"));
                } else if (path.equals("/mercola_mobile")) {
                    reply(ex, 200, "text/html", page("Study sign up", "<button onclick=\"Android.getMercolaInput("
                            + "JSON.stringify({consent:true}))\">Join the study</button>"));
                } else if (path.equals("/validate")) {
                    User u = store.user(query(ex).getOrDefault("email", ""));
                    if (u != null) {
                        u.prefs.put("email.validated", "true");
                        store.notify(u, "", "VALIDATED_EMAIL", null);
                    }
                    reply(ex, 200, "text/html", page("Email validation", u == null ? "<p>Unknown email</p>" : "<p>Email validated</p>"));
                } else {
                    reply(ex, 404, "text/plain", "Not found");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private String apiCall(String endpoint, String body) {
        try {
            try {
                return api.call(endpoint, new JSONObject(body)).toString();
            } catch (Api.Fail e) {
                return new JSONObject().put("result", "FAIL").put("error", e.getMessage()).toString();
            } catch (Exception e) {
                // org.json's JSONException is checked in Android's version and unchecked in Maven Central's
                return new JSONObject().put("result", "FAIL").put("error", "Bad request - " + e.getMessage()).toString();
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        reply(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    /** The user of the session key in the "sesnonce" cookie that the app sets for its web views. */
    private User sessionUser(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv[0].equals("sesnonce") && kv.length == 2) {
                    return store.sessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    // ---- charts ----

    /** The requested series as a table: calories (eaten, burned), a metric in a unit, or a nutrient. */
    private String chart(User u, Map<String, String> q) {
        if (u == null) {
            return "<p>Not logged in</p>";
        }
        String start = q.getOrDefault("startDay", ""), end = q.getOrDefault("endDay", "");
        StringBuilder rows = new StringBuilder();
        String type = q.getOrDefault("chartType", "");
        if (type.equals("metrics")) {
            int metricId = Integer.parseInt(q.get("metricId")), unitId = Integer.parseInt(q.get("unitId"));
            rows.append("<tr><th>Day</th><th>Value</th></tr>");
            for (JSONObject b : store.entries(u, null, "Biometric")) {
                String day = b.optString("day");
                if (b.optInt("metricId") == metricId && day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                    rows.append(row(day, store.convert(metricId, b.optDouble("amount"), b.optInt("unitId"), unitId)));
                }
            }
        } else if (type.equals("nutrient")) {
            int nid = Integer.parseInt(q.get("nutrientId"));
            rows.append("<tr><th>Day</th><th>Amount</th></tr>");
            for (String day : store.reportDays(u, start, end, q.getOrDefault("queryType", "All"))) {
                rows.append(row(day, store.dayAmount(u, day, nid, true)));
            }
        } else if (type.equals("calories")) {
            rows.append("<tr><th>Day</th><th>Consumed</th><th>Burned</th></tr>");
            for (String day : store.reportDays(u, start, end, q.getOrDefault("queryType", "All"))) {
                rows.append(row(day, store.dayAmount(u, day, 208, true), store.burned(u, day)));
            }
        } else {
            return "<p>Unknown chart type</p>";
        }
        return "<table id=\"" + esc(type) + "\">" + rows + "</table>";
    }

    private static String row(String day, double... values) {
        StringBuilder r = new StringBuilder("<tr><td>").append(day).append("</td>");
        for (double v : values) {
            r.append("<td>").append(String.format(java.util.Locale.US, "%.1f", v)).append("</td>");
        }
        return r.append("</tr>").toString();
    }

    // ---- multipart photoupload ----

    /** Parts by name; a file part's bytes as they came. */
    private static Map<String, List<byte[]>> multipart(HttpExchange ex, byte[] body) {
        Map<String, List<byte[]>> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headerStart = pos + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                byte[] content = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                parts.computeIfAbsent(name, k -> new ArrayList<>()).add(content);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(Map<String, List<byte[]>> parts, String name, String dflt) {
        List<byte[]> values = parts.get(name);
        return values == null ? dflt : new String(values.get(0), StandardCharsets.UTF_8);
    }

    private String savePhoto(byte[] bytes) {
        String id = UUID.randomUUID().toString().replace("-", "");
        store.photos.put(id, bytes);
        return id;
    }

    /** Label photos (action=label), a note's photo (diaryImage, answers the note) or an issue report (issue, answers "0" when one is pending). */
    private String upload(HttpExchange ex, byte[] body) {
        try {
            Map<String, List<byte[]>> parts = multipart(ex, body);
            User u = store.sessions.get(text(parts, "sessionKey", ""));
            if (u == null) {
                return new JSONObject().put("result", "FAIL").put("error", "Authentication Failed").toString();
            }
            List<String> photoIds = new ArrayList<>();
            for (byte[] file : parts.getOrDefault("file", List.of())) {
                if (file.length > 0) {
                    photoIds.add(savePhoto(file));
                }
            }
            String action = text(parts, "action", "");
            if (action.equals("diaryImage")) {
                return note(u, parts, photoIds).toString();
            }
            Map<String, String> q = query(ex);
            String foodId = text(parts, "foodId", q.getOrDefault("foodId", "0"));
            if (action.equals("issue")) {
                for (JSONObject up : store.uploads) {
                    if (up.optString("action").equals("issue") && up.optInt("userId") == u.id && up.optString("foodId").equals(foodId)) {
                        return "0";
                    }
                }
            }
            store.uploads.add(new JSONObject().put("action", action).put("userId", u.id).put("foodId", foodId)
                    .putOpt("barcode", text(parts, "barcode", q.get("barcode"))).putOpt("comment", text(parts, "comment", null))
                    .put("photos", new JSONArray(photoIds)));
            return action.equals("issue") ? String.valueOf(store.uploads.size()) : Api.success().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates or updates the note; a new photo replaces the old one, deleteExistingPhoto drops it. */
    private JSONObject note(User u, Map<String, List<byte[]>> parts, List<String> photoIds) throws JSONException {
        long noteId = Long.parseLong(text(parts, "noteId", "0"));
        JSONObject note = u.entries.get(noteId);
        if (note == null || !"Note".equals(note.optString("type"))) {
            noteId = store.nextEntryId();
            note = new JSONObject().put("type", "Note").put("noteId", noteId).put("userId", u.id);
            u.entries.put(noteId, note);
        }
        JSONObject meta = note.optString("meta", "").startsWith("{") ? new JSONObject(note.getString("meta")) : new JSONObject();
        if (!photoIds.isEmpty() || Boolean.parseBoolean(text(parts, "deleteExistingPhoto", "false"))) {
            for (Object old : Store.iterable(meta.optJSONArray("photos"))) {
                store.photos.remove(((JSONObject) old).optString("id"));
            }
            JSONArray photos = new JSONArray();
            for (String id : photoIds) {
                photos.put(new JSONObject().put("id", id));
            }
            meta.put("photos", photos);
        }
        note.put("text", text(parts, "noteText", "")).put("day", text(parts, "day", note.optString("day")))
                .put("order", Integer.parseInt(text(parts, "order", String.valueOf(note.optInt("order")))))
                .put("meta", meta.toString()).putOpt("time", text(parts, "time", note.optString("time", null)));
        store.notify(u, text(parts, "sessionKey", ""), "DATA_CHANGED", null);
        return note;
    }
}
