// Stand-in for the ASN route endpoint (https://route-lookup.example/Oget_asnurl) DecryptUrl calls: for ?type= it
// answers that route from its data file stubs/asn-routes.json, its asn_url as "v1:" base64url(nonce12 | ciphertext
// | tag32) (SHA-256 keystream and tag under the app's secret XrayTunnelSwitch.asnRouteUrlSecret), "hy" and "port"
// only when the request asks for them (hy=true, port=true); 404 for an unknown type.
package standin;

import com.example.MkcpPlayer.xray.XrayTunnelSwitch;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

final class AsnRouteStandIn {
    private AsnRouteStandIn() {
    }

    static void handle(HttpExchange exchange) throws Exception {
        Map<String, String> query = StandIns.query(exchange);
        JSONObject routes = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/asn-routes.json")), StandardCharsets.UTF_8));
        JSONObject route = routes.optJSONObject(query.getOrDefault("type", ""));
        if (route == null) {
            StandIns.reply(exchange, 404, "application/json", "{\"error\":\"unknown type\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject answer = new JSONObject()
                .put("asn_url", encrypt(route.getString("asn_url")))
                .put("level", route.opt("level"))
                .put("country", route.opt("country"))
                .put("asn", route.opt("asn"));
        if ("true".equals(query.get("hy"))) answer.put("hy", route.opt("hy"));
        if ("true".equals(query.get("port"))) answer.put("port", route.opt("port"));
        StandIns.reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String encrypt(String url) throws Exception {
        byte[] plain = url.getBytes(StandardCharsets.UTF_8);
        byte[] key = sha256(XrayTunnelSwitch.INSTANCE.getAsnRouteUrlSecret().getBytes(StandardCharsets.UTF_8));
        byte[] nonce = new byte[12];
        new SecureRandom().nextBytes(nonce);
        byte[] cipher = new byte[plain.length];
        for (int i = 0; i < plain.length; i++) {
            byte[] block = sha256(key, nonce, ByteBuffer.allocate(8).putLong(i / 32).array());
            cipher[i] = (byte) (plain[i] ^ block[i % 32]);
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(nonce);
        payload.write(cipher);
        payload.write(sha256("asn-route-url-v1".getBytes(StandardCharsets.UTF_8), key, nonce, cipher));
        return "v1:" + Base64.getUrlEncoder().encodeToString(payload.toByteArray());
    }

    private static byte[] sha256(byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (byte[] part : parts) digest.update(part);
        return digest.digest();
    }
}
