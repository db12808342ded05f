// Starts the HTTPS stand-ins for the servers the network layer calls (DNS-over-HTTPS, remote config, ASN route)
// on 127.0.0.1:443, the port their https URLs name; the names reach it through stubs/hosts. Its certificate is
// target/stubs/stand-ins.p12, made by scripts/resources.sh with keytool for every name in stubs/hosts; runs trust it
// through target/stubs/truststore.p12 (javax.net.ssl.trustStore). Tests start it once per JVM (StartStandIns).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {
    static final char[] STORE_PASSWORD = "changeit".toCharArray();
    private static HttpsServer server;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) return;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stubs/stand-ins.p12")) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Initialises JSSE's session classes now, before a Robolectric sandbox puts Conscrypt first among the JVM's
        // security providers (they fail to initialise with it: "unhandled field class ECFieldF2m").
        tls.createSSLEngine();
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        serve(s, "/dns-query", DohStandIn::handle);
        serve(s, "/info/info.json", RemoteConfigStandIn::handle);
        serve(s, "/Oget_asnurl", AsnRouteStandIn::handle);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    private static void serve(HttpsServer s, String path, Handler handler) {
        s.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
