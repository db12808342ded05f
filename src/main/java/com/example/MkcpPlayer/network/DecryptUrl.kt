/*
 * Fetches an ASN route description from the configured endpoint over the direct client, decrypts
 * its asn_url when it carries the v1 prefix, reduces that URL to an origin and resolves the
 * origin's first IP. It then pushes these values, together with the optional "hy" and "port"
 * fields, into ProxyConfig and XrayTunnelSwitch, and returns them as an AsnRouteResult. Encrypted
 * values use a SHA-256 key derived from the secret, a SHA-256 counter keystream XOR, and a SHA-256
 * tag that is checked before anything is decrypted.
 */
package com.example.MkcpPlayer.network

import android.util.Base64
import com.example.MkcpPlayer.xray.XrayTunnelSwitch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONObject
import java.security.MessageDigest

/**
 * Treats a missing key, JSON null and a blank string alike, so {"hy":"  "} yields null.
 */
internal fun optStringOrNull(json: JSONObject, key: String): String? {
    if (!json.has(key) || json.isNull(key)) return null
    return json.optString(key).takeIf { it.isNotBlank() }
}

/**
 * Number values are truncated by toInt, so 8443.9 gives 8443; "0", "-5", "abc" or a boolean all
 * give null.
 */
internal fun optPositiveIntOrNull(json: JSONObject, key: String): Int? {
    if (!json.has(key) || json.isNull(key)) return null
    return when (val value = json.opt(key)) {
        is Number -> value.toInt()
        is String -> value.toIntOrNull()
        else -> null
    }?.takeIf { it > 0 }
}

object DecryptUrl {
    private const val PREFIX = "v1:"
    /**
     * The tag is 32 bytes because it is a SHA-256 digest.
     */
    private const val NONCE_LEN = 12
    private const val TAG_LEN = 32

    /**
     * Запрашивает `type={routeType}` у backend-а ASN-маршрутов и применяет
     * возвращённый `asn_url`:
     * - `ProxyConfig.applyAsnRoute(...)` получает его origin и разрешённый IP;
     * - `XrayTunnelSwitch.applyHysteria2Route(...)` получает тот же IP,
     *   а также `hy` и `port` из ответа;
     * - ответ также отдаётся вызывающему.
     *
     * Запрос идёт ПРЯМОЙ (NetworkModule.directClient), без прокси.
     *
     * Бросает исключения при любой ошибке (сеть / HTTP / расшифровка / пустой
     * asn_url).
     */
    fun fetchAndApply(routeType: String = ProxyConfig.currentAsnRouteType): AsnRouteResult {
        val asnRouteEndpoint = XrayTunnelSwitch.asnRouteEndpoint
        // setQueryParameter replaces any same-named parameter already present in the endpoint URL.
        val requestUrl = asnRouteEndpoint.toHttpUrl().newBuilder()
            .setQueryParameter("type", routeType)
            .setQueryParameter("v", "2")
            .setQueryParameter("hy", "true")
            .setQueryParameter("port", "true")
            .build()

        val request = Request.Builder()
            .url(requestUrl)
            .header("Accept", "application/json")
            .get()
            .build()

        // use closes the response on every path, including the throws below.
        return NetworkModule.directClient.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw IllegalArgumentException("HTTP ${response.code}: $body")
            }
            val json = JSONObject(body)
            val rawAsnUrl = optStringOrNull(json, "asn_url")?.let(::decryptIfNeeded)
            // The field is checked again after decryption because a valid payload can still
            // decrypt to an empty string.
            if (rawAsnUrl.isNullOrBlank()) {
                throw IllegalArgumentException("asn_url is missing")
            }
            val asnOrigin = rawAsnUrl.toOrigin()
            // Resolution happens before either apply call, so a failed lookup leaves ProxyConfig
            // and XrayTunnelSwitch unchanged.
            val resolvedAddress = asnOrigin.resolveFirstIp()
            val hy2Password = optStringOrNull(json, "hy")
            val hy2Port = optPositiveIntOrNull(json, "port")
            ProxyConfig.applyAsnRoute(routeType, asnOrigin, resolvedAddress)
            XrayTunnelSwitch.applyHysteria2Route(resolvedAddress, hy2Password, hy2Port)
            AsnRouteResult(
                routeType = routeType,
                asnUrl = rawAsnUrl,
                hlsHost = asnOrigin,
                xrayServerHost = resolvedAddress,
                hysteria2PinnedPeerCertSha256 = hy2Password,
                hysteria2ServerPort = hy2Port,
                level = optStringOrNull(json, "level"),
                country = optStringOrNull(json, "country"),
                asn = if (json.has("asn") && !json.isNull("asn")) json.optInt("asn") else null,
                rawJson = body,
            )
        }
    }

    private fun String.resolveFirstIp(): String {
        val url = toHttpUrl()
        // first() throws NoSuchElementException if the lookup returns no addresses.
        return NetworkModule.resolveHost(url.host).first().hostAddress
    }

    /**
     * Значение с префиксом `v1:` — base64url от `nonce | ciphertext | tag`;
     * tag проверяется перед расшифровкой. Без префикса значение возвращается как есть.
     */
    private fun decryptIfNeeded(value: String): String {
        if (!value.startsWith(PREFIX)) return value

        val secret = XrayTunnelSwitch.asnRouteUrlSecret
        // require throws IllegalArgumentException, which matches the other errors fetchAndApply
        // reports.
        require(secret.isNotBlank()) { "asn_url is encrypted but ASN_ROUTE_URL_SECRET is blank" }

        val raw = Base64.decode(value.removePrefix(PREFIX), Base64.NO_WRAP or Base64.URL_SAFE)
        // The minimum is 44 bytes; exactly 44 bytes means an empty ciphertext, which decrypts to
        // "".
        require(raw.size >= NONCE_LEN + TAG_LEN) { "encrypted payload is too short" }

        val nonce = raw.copyOfRange(0, NONCE_LEN)
        // For a 60-byte payload, the nonce is bytes 0-11, the ciphertext is bytes 12-27 and the
        // tag is bytes 28-59.
        val ciphertext = raw.copyOfRange(NONCE_LEN, raw.size - TAG_LEN)
        val tag = raw.copyOfRange(raw.size - TAG_LEN, raw.size)
        val key = sha256(secret.toByteArray(Charsets.UTF_8))
        // Because the label, key, nonce and ciphertext are all hashed, a change to any of them
        // fails the comparison below.
        val expectedTag = sha256(
            "asn-route-url-v1".toByteArray(Charsets.UTF_8),
            key,
            nonce,
            ciphertext,
        )
        // MessageDigest.isEqual compares in time that does not depend on where the arrays differ.
        require(MessageDigest.isEqual(tag, expectedTag)) { "authentication tag mismatch" }

        return String(xorWithKeystream(ciphertext, key, nonce), Charsets.UTF_8)
    }

    /**
     * Block n is SHA-256(key|nonce|n as 8 big-endian bytes), giving 32 bytes per block. A 40-byte
     * input uses counters 0 and 1 and discards the last 24 bytes of block 1. XOR makes the same
     * call both encrypt and decrypt.
     */
    private fun xorWithKeystream(data: ByteArray, key: ByteArray, nonce: ByteArray): ByteArray {
        val result = ByteArray(data.size)
        var offset = 0
        var counter = 0L
        while (offset < data.size) {
            val block = sha256(key, nonce, counter.counterBytes())
            for (blockByte in block) {
                // This stops partway through the final block once every data byte has been
                // covered.
                if (offset == data.size) break
                result[offset] = (data[offset].toInt() xor blockByte.toInt()).toByte()
                offset += 1
            }
            counter += 1
        }
        return result
    }

    /**
     * Возвращает `scheme://host[:port]` без path/query/trailing slash.
     */
    private fun String.toOrigin(): String {
        val url = toHttpUrl()
        val scheme = url.scheme
        val defaultPort = when (scheme) {
            "http" -> 80
            "https" -> 443
            else -> -1
        }
        val portSuffix = if (url.port == defaultPort) "" else ":${url.port}"
        return "$scheme://${url.host}$portSuffix"
    }

    private fun sha256(vararg parts: ByteArray): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256")
        // Hashing the parts in sequence equals hashing their concatenation, in the given order.
        parts.forEach(digest::update)
        return digest.digest()
    }

    /**
     * Big-endian encoding, so 1L becomes 00…01 and 256L becomes 00…01 00.
     */
    private fun Long.counterBytes(): ByteArray = ByteArray(8) { index ->
        ((this ushr ((7 - index) * 8)) and 0xff).toByte()
    }
}
