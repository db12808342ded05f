// Stand-in for the remote config endpoint (https://config.example/info/info.json) RemoteConfigService reads: it
// answers {"data": base64(nonce16 | tag16 | ciphertext)}, its data file stubs/remote-config.json encrypted with
// AES-GCM under a fresh nonce and the app's key ProxyConfig.REMOTE_CONFIG_AES_KEY.
package standin;

import com.example.MkcpPlayer.network.ProxyConfig;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class RemoteConfigStandIn {
    private RemoteConfigStandIn() {
    }

    static void handle(HttpExchange exchange) throws Exception {
        byte[] plain = Files.readAllBytes(Paths.get("stubs/remote-config.json"));
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
                ProxyConfig.REMOTE_CONFIG_AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"), new GCMParameterSpec(128, nonce));
        byte[] sealed = cipher.doFinal(plain); // ciphertext | tag
        int ctLength = sealed.length - 16;
        byte[] payload = new byte[16 + sealed.length];
        System.arraycopy(nonce, 0, payload, 0, 16);
        System.arraycopy(sealed, ctLength, payload, 16, 16);
        System.arraycopy(sealed, 0, payload, 32, ctLength);
        String body = new JSONObject().put("data", Base64.getEncoder().encodeToString(payload)).toString();
        StandIns.reply(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }
}
