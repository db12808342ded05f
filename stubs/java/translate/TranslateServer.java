/*
 * Starts two JDK HTTP servers together and stops them together. Translation is plain substring
 * replacement run in order, longest entry first, so a shorter entry can still rewrite text that a
 * longer one has already produced.
 */
package translate;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the translation endpoint GarnoNix calls (https://translate.google.cn/translate_a/single,
 * or .com) and for http://myip.ipip.net/. Each listens on the address its host name resolves to (stubs/hosts)
 * and the port its URL names. The endpoint checks the request token tk against the query, then
 * answers Google's JSON array form, one segment per line of q, each line translated into tl by the
 * word list of stubs/translate.json (longest words first; unknown text stays). myip answers the
 * caller's address. Run: java translate.TranslateServer (from the project root).
 */
public final class TranslateServer {
    private final String tkk;
    private final Map<String, List<String[]>> words = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();

    public TranslateServer(String dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        tkk = data.get("tkk").getAsString();
        JsonObject langs = data.getAsJsonObject("words");
        for (String lang : langs.keySet()) {
            List<String[]> list = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : langs.getAsJsonObject(lang).entrySet()) {
                list.add(new String[]{e.getKey(), e.getValue().getAsString()});
            }
            list.sort((a, b) -> b[0].length() - a[0].length());
            words.put(lang, list);
        }
    }

    /** Starts both servers; stubDir holds the stand-ins' key stand-ins.p12 (made by scripts/resources.sh). */
    public TranslateServer start(String stubDir) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(stubDir + "/stand-ins.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByName("translate.google.cn"), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/translate_a/single", this::translate);
        HttpServer myip = HttpServer.create(new InetSocketAddress(InetAddress.getByName("myip.ipip.net"), 80), 0);
        myip.createContext("/", ex -> answer(ex, 200, "当前 IP：" + ex.getRemoteAddress().getAddress().getHostAddress()));
        for (HttpServer s : new HttpServer[]{https, myip}) {
            s.start();
            servers.add(s);
        }
        return this;
    }

    public void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
    }

    private void translate(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                query.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        String q = query.getOrDefault("q", "");
        if (!token(q).equals(query.get("tk"))) {
            answer(ex, 403, "");
            return;
        }
        List<String[]> dict = words.getOrDefault(query.get("tl"), new ArrayList<>());
        JsonArray segments = new JsonArray();
        String[] lines = q.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String end = i < lines.length - 1 ? "\n" : "";
            String text = lines[i];
            for (String[] w : dict) {
                text = text.replace(w[0], w[1]);
            }
            JsonArray seg = new JsonArray();
            seg.add(text + end);
            seg.add(lines[i] + end);
            seg.add((String) null);
            seg.add((String) null);
            seg.add(3);
            segments.add(seg);
        }
        JsonArray body = new JsonArray();
        body.add(segments);
        body.add((String) null);
        // Index 2 echoes sl, or auto when sl is absent, whereas the real endpoint puts the source
        // language it detected there.
        body.add(query.getOrDefault("sl", "auto"));
        answer(ex, 200, new Gson().toJson(body));
    }

    /** The token of js/google_tran.js, for the same key TKK. */
    String token(String q) {
        String[] keys = tkk.split("\\.");
        long h = Long.parseLong(keys[0]);
        long a = h;
        for (byte b : q.getBytes(StandardCharsets.UTF_8)) {
            a = mix(a + (b & 0xFF), "+-a^+6");
        }
        a = mix(a, "+-3^+b+-f");
        a = (int) a ^ (int) Long.parseLong(keys[1]);
        if (a < 0) {
            a = (a & 2147483647L) + 2147483648L;
        }
        a %= 1000000;
        return a + "." + ((int) a ^ (int) h);
    }

    private static long mix(long a, String ops) {
        for (int c = 0; c < ops.length() - 2; c += 3) {
            char ch = ops.charAt(c + 2);
            int d = ch >= 'a' ? ch - 87 : ch - '0';
            long v = ops.charAt(c + 1) == '+' ? ((int) a) >>> d : (long) (((int) a) << d);
            a = ops.charAt(c) == '+' ? (int) (a + v) : (int) a ^ (int) v;
        }
        return a;
    }

    private static void answer(HttpExchange ex, int code, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws Exception {
        new TranslateServer("stubs/translate.json").start("target/stubs");
    }
}
