// Stand-in for the VOD service the app logs in to and reads its catalogue from, which can't be had:
// conf, login, recharge cards, the data API (get = tags, list, videos), update.json and its APK,
// posters, start images and HLS playlists. Every answer is computed from the request and the
// catalogue stubs/vod/catalogue.json; the protocol is in README.md. It is sign-in and billing too:
// every account answers unpaid and every card is refused. Only tests may call setPaid.
package stubs.vod;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class VodServer {
    /** The conf URL the app sets (MainActivity: netConfig.setInnerHost). */
    public static final String CONF_URL = "http://api.vodhost.example/api/conf";
    public static final String UPDATE_PATH = "/static/ug2ydw78/20229/update.json";

    private static VodServer running;

    private final Gson gson = new Gson();
    private final JsonObject cat;
    private final List<JsonObject> movies = new ArrayList<>();
    private final Map<String, Integer> durations = new HashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();

    /** Starts the stand-in once per class loader, on loopback, on every port the URLs name. */
    public static synchronized VodServer start() throws IOException {
        if (running == null) running = new VodServer("stubs/vod/catalogue.json");
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("VOD service stand-in on 127.0.0.1, conf at " + CONF_URL);
    }

    private VodServer(String cataloguePath) throws IOException {
        cat = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(cataloguePath)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement m : cat.getAsJsonArray("movies")) {
            movies.add(m.getAsJsonObject());
            for (JsonElement e : m.getAsJsonObject().getAsJsonArray("episodes"))
                durations.put(str(e.getAsJsonObject(), "path"), e.getAsJsonObject().get("duration").getAsInt());
        }
        Set<Integer> ports = new TreeSet<>();
        ports.add(port(CONF_URL));
        for (JsonElement host : cat.getAsJsonArray("data_hosts")) ports.add(port(host.getAsString()));
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "vod-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            servers.add(server);
        }
    }

    /** Tests only: makes an account paid, so its next login succeeds. The stand-in never calls it. */
    public void setPaid(String userId) {
        paid.add(userId);
    }

    private static int port(String url) {
        int port = URI.create(url).getPort();
        return port < 0 ? 80 : port;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && path.startsWith("/api/")) {
                JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(api(path, req)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(UPDATE_PATH)) {
                send(ex, 200, "application/json; charset=utf-8", update(ex).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(str(cat.getAsJsonObject("update"), "apk"))) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (path.startsWith("/static/img/") && path.endsWith(".png") && startColor(name(path)) != null) {
                // A start image is served as one flat colour at 1280×720, taken from the
                // catalogue's colour for that name, rather than as a picture.
                send(ex, 200, "image/png", png(1280, 720, Color.decode(startColor(name(path)))));
            } else if (path.startsWith("/static/poster/") && path.endsWith(".png") && movie(name(path)) != null) {
                // A poster is one flat 180×260 colour whose hue comes from the hash of the uuid,
                // rather than the movie's artwork.
                send(ex, 200, "image/png", png(180, 260, Color.getHSBColor((name(path).hashCode() & 0xFFFF) / 65536f, 0.5f, 0.6f)));
            } else if (durations.containsKey(path.substring(1))) {
                send(ex, 200, "application/vnd.apple.mpegurl", playlist(durations.get(path.substring(1))).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".ts") && segmentDir(path.substring(1, path.lastIndexOf('/') + 1))) {
                // Any .ts path in an episode's folder, whether its playlist lists it or not, gets
                // this same single 188-byte packet, so every segment has identical bytes, unlike a
                // stream whose segments carry the episode's media.
                byte[] packet = new byte[188];
                Arrays.fill(packet, (byte) 0xFF);
                packet[0] = 0x47;
                packet[1] = 0x1F;
                packet[3] = 0x10;
                send(ex, 200, "video/mp2t", packet);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "application/json; charset=utf-8", gson.toJson(error(6, "bad request: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject api(String path, JsonObject req) {
        JsonObject app = cat.getAsJsonObject("app");
        if (!str(req, "app_id").equals(str(app, "id")) || !str(req, "app_key").equals(str(app, "key"))
                || !str(req, "dev_type").equals(str(app, "dev_type")))
            return error(1, "应用未授权");
        switch (path) {
            case "/api/conf": return ok(conf());
            case "/api/login": return login(str(req, "user_id"), str(req, "password"));
            case "/api/card": return error(4, "充值卡无效，请核对卡号和密码");
            case "/api/data": return tokens.containsKey(str(req, "token")) ? data(obj(req, "params")) : error(5, "登录已失效，请重新登录");
            default: return error(6, "unknown request " + path);
        }
    }

    private JsonObject conf() {
        String host = cat.getAsJsonArray("data_hosts").get(0).getAsString();
        JsonArray imgs = new JsonArray();
        for (JsonElement img : cat.getAsJsonArray("start_images"))
            imgs.add(host + "/static/img/" + str(img.getAsJsonObject(), "name") + ".png");
        JsonObject conf = new JsonObject();
        conf.add("data_hosts", cat.get("data_hosts"));
        conf.add("imgs", imgs);
        conf.add("notice", cat.get("notice"));
        return conf;
    }

    private JsonObject login(String id, String ps) {
        if (id.isEmpty() || ps.isEmpty()) return error(2, "请输入账号和密码");
        String known = passwords.putIfAbsent(id, ps);
        if (known != null && !known.equals(ps)) return error(2, "账号或密码错误");
        if (!paid.contains(id)) return error(3, "账号尚未充值，请使用充值卡充值后再登录");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("user_id", id);
        return ok(data);
    }

    private JsonObject data(JsonObject p) {
        JsonObject data = new JsonObject();
        switch (str(p, "get")) {
            case "tags": {
                List<JsonObject> tags = list(cat.getAsJsonArray("tags"));
                String[] order = str(p, "order").split(":");
                if (!order[0].isEmpty()) {
                    Comparator<JsonObject> by = Comparator.comparingInt(t -> t.has(order[0]) ? t.get(order[0]).getAsInt() : 0);
                    tags.sort(order.length > 1 && order[1].equals("desc") ? by.reversed() : by);
                }
                data.add("tags", gson.toJsonTree(tags));
                data.add("categories", cat.get("categories"));
                data.add("areas", distinct("area"));
                data.add("languages", distinct("language"));
                return ok(data);
            }
            case "list": {
                List<JsonObject> hits = new ArrayList<>();
                for (JsonObject m : movies) if (matches(p, m)) hits.add(m);
                if (!p.has("tag_ids") && !p.has("conditions") && str(p, "title").isEmpty() && !p.has("category"))
                    hits.sort(Comparator.comparing(m -> !m.get("hot").getAsBoolean()));
                int number = p.has("number") && p.get("number").getAsInt() > 0 ? p.get("number").getAsInt() : 80;
                int from = (Math.max(p.has("page") ? p.get("page").getAsInt() : 1, 1) - 1) * number;
                JsonArray list = new JsonArray();
                for (JsonObject m : hits.subList(Math.min(from, hits.size()), Math.min(from + number, hits.size()))) {
                    JsonObject item = new JsonObject();
                    item.add("id", m.get("id"));
                    item.add("name", m.get("title"));
                    item.addProperty("img", "/static/poster/" + str(m, "uuid") + ".png");
                    for (String key : new String[]{"uuid", "director", "actor", "content", "year"}) item.add(key, m.get(key));
                    list.add(item);
                }
                data.addProperty("totalCount", hits.size());
                data.add("list", list);
                return ok(data);
            }
            case "videos": {
                JsonObject m = movie(str(p, "item_uuid"));
                if (m == null) return error(6, "unknown item_uuid");
                JsonArray videos = new JsonArray();
                JsonArray episodes = m.getAsJsonArray("episodes");
                for (int i = 0; i < episodes.size(); i++) {
                    JsonObject v = new JsonObject();
                    v.addProperty("title", str(m, "title") + (episodes.size() > 1 ? " " + (i + 1) : ""));
                    for (String key : new String[]{"language", "area", "director", "content", "actor"}) v.add(key, m.get(key));
                    v.add("url", episodes.get(i).getAsJsonObject().get("path"));
                    v.add("item_uuid", m.get("uuid"));
                    videos.add(v);
                }
                data.add("videos", videos);
                return ok(data);
            }
            default:
                return error(6, "unknown get " + str(p, "get"));
        }
    }

    private boolean matches(JsonObject p, JsonObject m) {
        if (p.has("tag_ids")) {
            boolean any = false;
            for (JsonElement id : p.getAsJsonArray("tag_ids")) any |= inTag(m, id.getAsInt());
            if (!any) return false;
        }
        if (p.has("conditions")) {
            for (JsonElement c : p.getAsJsonArray("conditions")) {
                JsonObject cond = c.getAsJsonObject();
                String value = str(m, str(cond, "field")), want = str(cond, "value");
                boolean ok = str(cond, "operator").equals("like")
                        ? Pattern.compile(("\\Q" + want + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"),
                                Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches()
                        : str(cond, "operator").equals("=") && value.equals(want);
                if (!ok) return false;
            }
        }
        if (!str(m, "title").toLowerCase().contains(str(p, "title").toLowerCase())) return false;
        if (p.has("category") && p.get("category").getAsInt() != 0 && p.get("category").getAsInt() != m.get("category").getAsInt())
            return false;
        for (String key : new String[]{"area", "language", "year"})
            if (!str(p, key).isEmpty() && !str(p, key).equals(str(m, key))) return false;
        return true;
    }

    /** A tag's id lists its movies; a have_hot tag's kind lists its hot movies. */
    private boolean inTag(JsonObject m, int id) {
        for (JsonElement e : cat.getAsJsonArray("tags")) {
            JsonObject tag = e.getAsJsonObject();
            boolean hotList = tag.get("have_hot").getAsInt() > 0 && tag.get("kind").getAsInt() == id;
            if ((tag.get("id").getAsInt() == id || hotList && m.get("hot").getAsBoolean())
                    && m.getAsJsonArray("tags").contains(tag.get("id")))
                return true;
        }
        return false;
    }

    private JsonArray distinct(String key) {
        Set<String> values = new LinkedHashSet<>();
        for (JsonObject m : movies) values.add(str(m, key));
        JsonArray options = new JsonArray();
        for (String value : values) {
            JsonObject option = new JsonObject();
            option.addProperty("id", options.size() + 1);
            option.addProperty("name", value);
            options.add(option);
        }
        return options;
    }

    private String update(HttpExchange ex) {
        JsonObject u = cat.getAsJsonObject("update");
        JsonObject entry = new JsonObject();
        entry.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + str(u, "apk"));
        entry.addProperty("version", str(u, "version"));
        entry.add("package_name", u.get("package_name"));
        entry.add("tips", u.get("tips"));
        JsonArray all = new JsonArray();
        all.add(entry);
        return gson.toJson(all);
    }

    private byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            JsonObject u = cat.getAsJsonObject("update");
            // The package is a zip holding only one text entry, so it cannot be installed as an
            // Android package, which needs a manifest.
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write((str(u, "package_name") + " version " + str(u, "version") + " (stand-in package)\n").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static byte[] png(int w, int h, Color color) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[w];
        Arrays.fill(row, color.getRGB());
        for (int y = 0; y < h; y++) img.setRGB(0, y, w, 1, row, 0, w);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    private static String playlist(int seconds) {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int i = 0; i * 10 < seconds; i++)
            b.append("#EXTINF:").append(Math.min(10, seconds - i * 10)).append(".0,\nseg").append(i).append(".ts\n");
        return b.append("#EXT-X-ENDLIST\n").toString();
    }

    private boolean segmentDir(String dir) {
        for (String path : durations.keySet()) if (path.startsWith(dir) && path.indexOf('/', dir.length()) < 0) return true;
        return false;
    }

    private String startColor(String name) {
        for (JsonElement img : cat.getAsJsonArray("start_images"))
            if (str(img.getAsJsonObject(), "name").equals(name)) return str(img.getAsJsonObject(), "color");
        return null;
    }

    private JsonObject movie(String uuid) {
        for (JsonObject m : movies) if (str(m, "uuid").equals(uuid)) return m;
        return null;
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject r = error(0, "ok");
        r.add("data", data);
        return r;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }
}
