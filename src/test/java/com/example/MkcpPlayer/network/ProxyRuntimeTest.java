/*
 * Runs ProxyRuntime end to end under Robolectric with data read from the stubs directory.
 * prepare() must copy the remote config and the chosen route into the ProxyConfig singleton, write
 * xray-client-config.json, and start a local proxy. The proxy client must then reach a local
 * HttpServer, and it must fail once the Go manager is stopped. The remaining tests check route
 * decryption in DecryptUrl and its refusals, and the VLESS-over-mKCP outbound built by
 * XrayTunnelSwitch. Both singletons are shared, so the mode switch is restored after use.
 */
package com.example.MkcpPlayer.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.MkcpPlayer.xray.GoManager;
import com.example.MkcpPlayer.xray.XrayTunnelSwitch;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.PaidApp;

/** The route, remote config and local proxy against the stand-ins (stubs/remote-config.json, stubs/asn-routes.json). */
@RunWith(RobolectricTestRunner.class)
public class ProxyRuntimeTest {
    /**
     * The path is relative to the working directory of the test run.
     */
    private static JSONObject data(String file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File("stubs", file).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void prepareAppliesConfigAndRouteAndRunsTheProxy() throws Exception {
        // Clears a route left over from an earlier test, so that prepare applies route n2 itself.
        PaidApp.forgetRoute(); // a detail page of an earlier test may have prepared it
        Application app = RuntimeEnvironment.getApplication();
        HttpServer target = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The target echoes its request URI, so the body proves that the proxied request arrived
        // with its path intact.
        target.createContext("/", exchange -> {
            byte[] body = ("seen " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        target.start();
        try {
            // prepare returns true only after the config, the route and the proxy are all in
            // place; the assertions below rely on that state.
            assertTrue(ProxyRuntime.prepare(app, "n2", true));

            JSONObject config = data("remote-config.json");
            assertEquals(config.getString("uuid"), ProxyConfig.INSTANCE.getCurrentUserId());
            assertEquals(config.getString("password"), ProxyConfig.INSTANCE.getCurrentFinalMaskPassword());
            // The HLS host now comes from route n2, which is data1, while route n1 gives data2 in
            // the next test.
            assertEquals("http://data1.vodhost.example/vod/b.m3u8", ProxyConfig.INSTANCE.makeUrl("vod/b.m3u8"));
            assertEquals("127.0.0.1", ProxyConfig.INSTANCE.getXRAY_SERVER_HOST());
            int port = ProxyConfig.INSTANCE.getProxyPort();
            assertTrue(port >= 49152 && port <= 65535);

            JSONObject route = data("asn-routes.json").getJSONObject("n2");
            JSONObject written = new JSONObject(new String(Files.readAllBytes(
                    new File(app.getFilesDir(), "xray-client-config.json").toPath()), StandardCharsets.UTF_8));
            // The single inbound listens on the assigned proxy port, and the first outbound takes
            // its port and pinned certificate hash from the n2 route entry.
            assertEquals(port, written.getJSONArray("inbounds").getJSONObject(0).getInt("port"));
            JSONObject outbound = written.getJSONArray("outbounds").getJSONObject(0);
            assertEquals("hysteria", outbound.getString("protocol"));
            assertEquals("127.0.0.1", outbound.getJSONObject("settings").getString("address"));
            assertEquals(route.getInt("port"), outbound.getJSONObject("settings").getInt("port"));
            assertEquals(route.getString("hy"), outbound.getJSONObject("streamSettings")
                    .getJSONObject("tlsSettings").getString("pinnedPeerCertSha256"));

            // The host name is hls.example but the port is the target's, so a "seen" reply shows
            // that the proxy path delivered the request to the local server.
            Request request = new Request.Builder()
                    .url("http://hls.example:" + target.getAddress().getPort() + "/vod/b.m3u8").build();
            try (Response response = NetworkModule.INSTANCE.getProxyClient().newCall(request).execute()) {
                assertEquals("seen /vod/b.m3u8", response.body().string());
            }

            // goManager is a private static field, hence get(null).
            Field manager = ProxyRuntime.class.getDeclaredField("goManager");
            manager.setAccessible(true);
            ((GoManager) manager.get(null)).stop();
            // Once stopped, the inbound port refuses connections and the proxy client raises an
            // IOException instead of answering.
            assertThrows(IOException.class, () -> new Socket("127.0.0.1", port).close());
            assertThrows(IOException.class, () -> NetworkModule.INSTANCE.getProxyClient().newCall(request).execute());
        } finally {
            target.stop(0);
        }
    }

    @Test
    public void routeIsDecryptedAndAWrongTagOrShortPayloadRefused() throws Exception {
        // Fetches route n1, decrypts its fields and applies them; each field is compared with the
        // plain values in asn-routes.json.
        AsnRouteResult result = DecryptUrl.INSTANCE.fetchAndApply("n1");
        JSONObject route = data("asn-routes.json").getJSONObject("n1");
        assertEquals(route.getString("asn_url"), result.getAsnUrl());
        assertEquals("http://data2.vodhost.example", result.getHlsHost());
        assertEquals("127.0.0.1", result.getXrayServerHost());
        assertEquals((Integer) route.getInt("port"), result.getHysteria2ServerPort());
        assertEquals((Integer) route.getInt("asn"), result.getAsn());

        Method decrypt = DecryptUrl.class.getDeclaredMethod("decryptIfNeeded", String.class);
        decrypt.setAccessible(true);
        // The raw asn_url is "v1:" followed by URL-safe Base64; substring(3) strips the prefix.
        // Flipping the lowest bit of the last byte must cause an authentication tag failure.
        byte[] payload = Base64.getUrlDecoder().decode(new JSONObject(result.getRawJson()).getString("asn_url").substring(3));
        payload[payload.length - 1] ^= 1;
        assertRefused(decrypt, "v1:" + Base64.getUrlEncoder().encodeToString(payload), "authentication tag mismatch");
        // 43 zero bytes are below the minimum length the decryptor accepts, so it refuses before
        // any other check.
        assertRefused(decrypt, "v1:" + Base64.getUrlEncoder().encodeToString(new byte[43]), "encrypted payload is too short");
    }

    private static void assertRefused(Method decrypt, String value, String message) throws Exception {
        // A reflective call wraps the thrown exception, so the message is read from its cause.
        InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> decrypt.invoke(DecryptUrl.INSTANCE, value));
        assertEquals(message, e.getCause().getMessage());
    }

    @Test
    public void mkcpModeBuildsVlessOverKcp() throws Exception {
        XrayTunnelSwitch tunnel = XrayTunnelSwitch.INSTANCE;
        // The mode is global, and the finally block puts it back to HYSTERIA2, the mode the
        // prepare test expects.
        tunnel.setMode(XrayTunnelSwitch.Mode.MKCP);
        try {
            assertEquals("vless", tunnel.outboundProtocol());
            JSONObject server = tunnel.createOutboundSettings().getJSONArray("vnext").getJSONObject(0);
            assertEquals(ProxyConfig.INSTANCE.getXRAY_SERVER_HOST(), server.getString("address"));
            assertEquals(ProxyConfig.INSTANCE.getCurrentUserId(), server.getJSONArray("users").getJSONObject(0).getString("id"));
            JSONObject stream = tunnel.createStreamSettings(false);
            assertEquals("kcp", stream.getString("network"));
            assertEquals(ProxyConfig.INSTANCE.getCurrentFinalMaskPassword(), stream.getJSONObject("finalmask")
                    .getJSONArray("udp").getJSONObject(1).getJSONObject("settings").getString("password"));
            // With true, the stream settings leave out finalmask entirely.
            assertFalse(tunnel.createStreamSettings(true).has("finalmask"));
        } finally {
            tunnel.setMode(XrayTunnelSwitch.Mode.HYSTERIA2);
        }
    }
}
