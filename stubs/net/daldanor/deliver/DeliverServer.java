/*
 * Stand-in for the Orca SDK's deliver server (an ad and promotion service, not rebuilt here).
 * A plain HTTP server on 127.0.0.1 that lets the SDK run: it answers /v10/init, sceneInfo, page, show, event,
 * eval and vTrack with the {status, errorCode, errorMessage, result} envelope, computed from the request and from
 * the apps, scenes and pages it holds in memory (set up by a test or a run), and serves the floating icon
 * (a placeholder PNG: one solid square with a word), the siteList page and plain content pages whose links are
 * the SDK's orca:// schemes.
 * Point the SDK at it with the system property orca.host = url(). Each request is kept for a run or a test to read.
 */
package net.daldanor.deliver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class DeliverServer {

    /** Settings answered by init (the service's configuration of every app). */
    private final Map<String, String> settings = Map.of("adav", "1", "oscompver", "17",
            "debug", "0", "bmode", "3", "slttype", "1", "black", "0", "btype", "1", "wvfooter", "1");
    /** Every request received, as "/path?query". */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final Map<String, String> apps = new ConcurrentHashMap<>(); // app id -> client id
    private final Map<String, Map<String, String>> scenes = new ConcurrentHashMap<>(); // scene id -> fields
    private final Map<String, Map<String, String>> pages = new ConcurrentHashMap<>(); // page id -> fields
    private final Set<String> visited = ConcurrentHashMap.newKeySet(); // xuniq + scene after a show

    public DeliverServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void addApp(String clientId, String appId) {
        apps.put(appId, clientId);
    }

    /** A scene of the app; creative "1" site, "2" video, "3" both; review "1" asks for a review on close. */
    public void addScene(String appId, String sceneId, String creative, String review) {
        Map<String, String> scene = new LinkedHashMap<>();
        scene.put("app", appId);
        scene.put("scene", sceneId);
        scene.put("rp", "rp-" + sceneId);
        scene.put("creative", creative);
        scene.put("video", "1".equals(creative) ? "" : "video-" + sceneId);
        scene.put("site", "site-" + sceneId);
        scene.put("hcontents", url() + "contents/header/" + sceneId);
        scene.put("vcontents", "1".equals(creative) ? "" : url() + "contents/video/" + sceneId);
        scene.put("scontents", url() + "contents/site/" + sceneId);
        scene.put("review", review);
        scene.put("rcontents", url() + "contents/review/" + sceneId);
        scene.put("header", "1");
        scene.put("sort", String.format("%03d", scenes.size() + 1));
        scenes.put(sceneId, scene);
    }

    /** A page of the app showing the floating icon at grid position fipos (1 .. 9), fitype 1 circle / 2 square. */
    public void addPage(String appId, String pageId, String fipos, String fitype, int sizeDp) {
        Map<String, String> page = new LinkedHashMap<>();
        page.put("app", appId);
        page.put("page", pageId);
        page.put("fiurl", url() + "icon/" + pageId + ".png");
        page.put("fipos", fipos);
        page.put("fitype", fitype);
        page.put("fiw", String.valueOf(sizeDp));
        page.put("fih", String.valueOf(sizeDp));
        pages.put(pageId, page);
    }

    /** The parameters of the last request to path (e.g. "/v10/eval"), or null. */
    public Map<String, String> lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            String[] parts = requests.get(i).split("\\?", 2);
            if (parts[0].equals(path)) {
                return query(parts.length > 1 ? parts[1] : "");
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(path + "?" + (rawQuery == null ? "" : rawQuery));
        Map<String, String> q = query(rawQuery);
        if (path.startsWith("/v10/")) {
            send(exchange, 200, "application/json", api(path.substring(5), q).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/icon/") && pages.containsKey(path.substring(6).replace(".png", ""))) {
            BufferedImage icon = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = icon.createGraphics();
            g.setColor(new Color(0x4FC3F7));
            g.fillRect(0, 0, 60, 60);
            g.setColor(Color.BLACK);
            try {
                g.drawString("Games", 12, 34);
            } catch (Throwable noFonts) {
                g.fillRect(12, 26, 36, 8);
            }
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(icon, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else if (path.equals("/v1/siteList")) {
            StringBuilder html = new StringBuilder("<html><body>");
            List<String> rps = Arrays.asList(q.getOrDefault("rps", "").split("\\|"));
            for (Map<String, String> scene : scenes.values()) {
                if (rps.contains(scene.get("rp"))) {
                    html.append(link("orca://showRecommendPage?scene=" + scene.get("scene"), scene.get("site")));
                }
            }
            send(exchange, 200, "text/html", html.append(link("orca://close", "close")).append("</body></html>")
                    .toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/contents/") && scenes.containsKey(path.substring(path.lastIndexOf('/') + 1))) {
            String kind = path.substring(10, path.lastIndexOf('/'));
            String body = kind.equals("review")
                    ? link("orca://review/send?eval=5", "5") + link("orca://review/send?eval=3", "3")
                        + link("orca://review/send?eval=1", "1") + link("orca://review/later", "later")
                    : kind + " " + path.substring(path.lastIndexOf('/') + 1) + link("orca://close", "close");
            send(exchange, 200, "text/html", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String api(String endpoint, Map<String, String> q) {
        String app = q.getOrDefault("app", "");
        if (!apps.containsKey(app) || !apps.get(app).equals(q.get("client")) || q.getOrDefault("xuniq", "").isEmpty()) {
            return envelope("NG", "1", "unknown client, app or device", null);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        switch (endpoint) {
            case "init":
                result.put("app", app);
                result.putAll(settings);
                return envelope("OK", "0", "", result);
            case "sceneInfo":
                List<String> wanted = Arrays.asList(q.getOrDefault("scene", "").split("\\|"));
                String expire = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(System.currentTimeMillis() + 86400000L));
                for (Map<String, String> scene : scenes.values()) {
                    if (scene.get("app").equals(app) && (wanted.contains("") || wanted.contains(scene.get("scene")))) {
                        Map<String, String> entry = new LinkedHashMap<>(scene);
                        entry.put("expire", expire);
                        entry.put("visited", visited.contains(q.get("xuniq") + scene.get("scene")) ? "1" : "0");
                        result.put(scene.get("scene"), entry);
                    }
                }
                return envelope("OK", "0", "", result);
            case "page":
                Map<String, String> page = pages.get(q.getOrDefault("page", ""));
                if (page == null || !page.get("app").equals(app)) {
                    return envelope("NG", "2", "unknown page", null);
                }
                return envelope("OK", "0", "", page);
            case "show": case "event": case "eval": case "vTrack":
                Map<String, String> scene = scenes.get(q.getOrDefault("scene", ""));
                if (scene == null || !scene.get("app").equals(app) || !scene.get("rp").equals(q.get("rp"))) {
                    return envelope("NG", "3", "unknown scene", null);
                }
                if (endpoint.equals("show")) {
                    visited.add(q.get("xuniq") + scene.get("scene"));
                }
                return envelope("OK", "0", "", result);
            default:
                return envelope("NG", "9", "unknown endpoint " + endpoint, null);
        }
    }

    private static String envelope(String status, String errorCode, String errorMessage, Object result) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("errorCode", errorCode);
        body.put("errorMessage", errorMessage);
        body.put("result", result == null ? new LinkedHashMap<>() : result);
        return new Gson().toJson(body);
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int i = pair.indexOf('=');
                q.put(i < 0 ? pair : pair.substring(0, i),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
