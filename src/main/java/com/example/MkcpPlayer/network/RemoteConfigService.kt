/*
 * Downloads the remote config over the direct HTTP client, decrypts its AES-GCM payload and stores
 * the user id and password in ProxyConfig. fetchAndApply makes a blocking call, checks the status,
 * reads the "data" field of the JSON wrapper and passes it to decryptPayload. The decrypted output
 * is parsed as a second JSON object. Every check throws before applyRemoteSecrets runs, so on any
 * failure the previous secrets stay in place.
 */
package com.example.MkcpPlayer.network

import android.util.Base64
import okhttp3.Request
import org.json.JSONObject
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object RemoteConfigService {
    /**
     * The payload layout is the nonce (16 bytes), then the tag (16 bytes), then the ciphertext.
     */
    private const val NONCE_SIZE = 16
    private const val TAG_SIZE = 16

    fun fetchAndApply() {
        val url = buildConfigUrl()

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        // execute blocks the calling thread, and use closes the response on every path.
        NetworkModule.directClient.newCall(request).execute().use { response ->

            check(response.isSuccessful) {
                "Unexpected HTTP ${response.code}"
            }

            // A missing body becomes an empty string, which makes the JSONObject constructor
            // throw.
            val responseBody = response.body?.string().orEmpty()

            val wrapper = JSONObject(responseBody)

            val encryptedData = wrapper.optString("data")

            require(encryptedData.isNotBlank()) {
                "Remote config is missing data"
            }

            val decrypted = decryptPayload(encryptedData)

            val json = JSONObject(decrypted)

            // "id" wins; "uuid" is read only when "id" is absent or blank, since optString returns
            // "" for a missing key.
            val id = json.optString("id")
                .ifBlank {
                    json.optString("uuid")
                }

            val password = json.optString("password")

            require(id.isNotBlank()) {
                "Remote config is missing id/uuid"
            }

            require(password.isNotBlank()) {
                "Remote config is missing password"
            }

            ProxyConfig.applyRemoteSecrets(
                id,
                password,
            )
        }
    }

    private fun buildConfigUrl(): String {

        return buildString {

            append(
                ProxyConfig.REMOTE_CONFIG_URL.trimEnd('/')
            )

            append(
                ProxyConfig.REMOTE_CONFIG_PATH
            )
        }
    }

    private fun decryptPayload(
        raw: String,
    ): String {

        // Base64.DEFAULT accepts line breaks, and trim drops surrounding whitespace.
        val buffer = Base64.decode(
            raw.trim(),
            Base64.DEFAULT,
        )

        // The buffer needs more than 32 bytes, so at least one byte of ciphertext follows the
        // nonce and tag.
        require(
            buffer.size > NONCE_SIZE +
                TAG_SIZE
        ) {
            "Encrypted payload is too short"
        }

        val nonce =
            buffer.copyOfRange(
                0,
                NONCE_SIZE,
            )

        val tag =
            buffer.copyOfRange(
                NONCE_SIZE,
                NONCE_SIZE + TAG_SIZE,
            )

        // The tag is moved to the end because the Java GCM cipher expects the ciphertext followed
        // by the tag. For example, a 40-byte buffer gives 8 ciphertext bytes plus 16 tag bytes, a
        // 24-byte input.
        val cipherAndTag =
            buffer.copyOfRange(
                NONCE_SIZE + TAG_SIZE,
                buffer.size,
            ) + tag

        // The key is the UTF-8 bytes of the constant, so its byte length, which must be 16, 24 or
        // 32, selects the AES key size.
        val key = SecretKeySpec(

            ProxyConfig
                .REMOTE_CONFIG_AES_KEY
                .toByteArray(
                    StandardCharsets.UTF_8,
                ),

            "AES",
        )

        val cipher =
            Cipher.getInstance(
                "AES/GCM/NoPadding"
            )

        // 128 is the tag length in bits, matching TAG_SIZE of 16 bytes.
        cipher.init(

            Cipher.DECRYPT_MODE,

            key,

            GCMParameterSpec(
                128,
                nonce,
            ),
        )

        // doFinal throws AEADBadTagException when the tag does not match, so altered data or a
        // wrong key never reaches JSON parsing.
        return String(

            cipher.doFinal(cipherAndTag),

            StandardCharsets.UTF_8,
        )
    }
}
