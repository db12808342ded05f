/*
 * Holds the proxy client's shared settings: fixed constants plus volatile mutable state for the
 * local proxy port, the active route's HLS and Xray hosts, and the user id and password.
 * applyAsnRoute and applyRemoteSecrets replace that state as a group. The debug flags make the HLS
 * URL builders and the Xray host setter fall back to the default hosts. The port starts at 0,
 * which lies outside 49152..65535, so requireProxyPort and the address helpers throw until
 * assignProxyPort has stored a valid port.
 */
package com.example.MkcpPlayer.network

object ProxyConfig {
    const val PROXY_HOST = "127.0.0.1"
    const val PROXY_PORT_MIN = 49152
    const val PROXY_PORT_MAX = 65535

    @Volatile
    var SAMPLE_HLS_USE_DEFAULT_HOST_FOR_DEBUG: Boolean = false

    /**
     * Turning this flag on also resets XRAY_SERVER_HOST to the default at once; turning it off
     * leaves the current host in place until the next assignment.
     */
    @Volatile
    var XRAY_SERVER_USE_DEFAULT_HOST_FOR_DEBUG: Boolean = false
        set(value) {
            field = value
            if (value) {
                XRAY_SERVER_HOST = DEFAULT_XRAY_SERVER_HOST
            }
        }
    const val ASN_ROUTE_TYPE_N1 = "n1"
    const val ASN_ROUTE_TYPE_N2 = "n2"
    const val ASN_ROUTE_ENDPOINT = "https://config.example/Oget_asnurl"
    const val ASN_ROUTE_URL_SECRET = "YOUR_ASN_ROUTE_URL_SECRET"
    const val REMOTE_CONFIG_URL = "https://config.example"
    const val REMOTE_CONFIG_PATH = "/info/info.json"
    const val REMOTE_CONFIG_AES_KEY = "YOUR_AES_KEY_16B"
    const val DEFAULT_SAMPLE_HLS_HOST = "http://hls.example:15555"
    const val DEFAULT_XRAY_SERVER_HOST = "203.0.113.10"
    const val SAMPLE_HLS_PATH = "/vod/b11f6bca/507944e821d97dea1a382ddf5e721ac7/8/index.m3u8"
    const val XRAY_SERVER_PORT = 10086
    const val XRAY_USE_TLS = false
    const val XRAY_TLS_ALLOW_INSECURE = false
    const val XRAY_USE_FINALMASK = true

    const val XRAY_SERVER_USER_ID = "YOUR_XRAY_SERVER_USER_ID"
    const val XRAY_FINALMASK_HEADER_TYPE = "header-dtls"
    const val XRAY_FINALMASK_AES_PASSWORD = "YOUR_XRAY_FINALMASK_AES_PASSWORD"
    const val XRAY_VLESS_FLOW = ""
    /**
     * All TTLs are in milliseconds: 10L * 60L * 1000L is 600000 ms, ten minutes, and 90L * 1000L
     * is 90000 ms.
     */
    const val DOH_CACHE_TTL_MS = 10L * 60L * 1000L
    const val DOH_PREFERRED_HOST_TTL_MS = 10L * 60L * 1000L
    const val DOH_HOST_FAILURE_TTL_MS = 90L * 1000L
    const val DOH_PROVIDER_FAILURE_TTL_MS = 2L * 60L * 1000L
    const val MAX_RECONNECT_ATTEMPTS = 15
    const val ACTIVE_TIMEOUT_SECONDS = 15L

    const val XRAY_OUTBOUND_PROTOCOL = "vless"

    /**
     * Zero means unassigned, because hasProxyPort only accepts 49152..65535.
     */
    @Volatile
    var proxyPort: Int = 0

    @Volatile
    var SAMPLE_HLS_HOST: String = DEFAULT_SAMPLE_HLS_HOST

    /**
     * While XRAY_SERVER_USE_DEFAULT_HOST_FOR_DEBUG is true, every assignment stores the default
     * host instead of the given value.
     */
    @Volatile
    var XRAY_SERVER_HOST: String = DEFAULT_XRAY_SERVER_HOST
        set(value) {
            field = if (XRAY_SERVER_USE_DEFAULT_HOST_FOR_DEBUG) DEFAULT_XRAY_SERVER_HOST else value
        }

    @Volatile
    var currentAsnRouteType: String = ASN_ROUTE_TYPE_N2

    @Volatile
    var currentUserId: String = XRAY_SERVER_USER_ID

    @Volatile
    var currentFinalMaskPassword: String = XRAY_FINALMASK_AES_PASSWORD

    fun applyAsnRoute(routeType: String, hlsHost: String, xrayServerHost: String) {
        currentAsnRouteType = routeType
        SAMPLE_HLS_HOST = hlsHost
        // This goes through the custom setter, so the debug flag can replace xrayServerHost with
        // the default host.
        XRAY_SERVER_HOST = xrayServerHost
    }

    fun applyRemoteSecrets(userId: String, password: String) {
        currentUserId = userId
        currentFinalMaskPassword = password
    }

    val SAMPLE_HLS_URL: String
        get() = buildString {
            append((if (SAMPLE_HLS_USE_DEFAULT_HOST_FOR_DEBUG) DEFAULT_SAMPLE_HLS_HOST else SAMPLE_HLS_HOST).trimEnd('/'))
            append(SAMPLE_HLS_PATH)
        }

    val XRAY_TLS_SERVER_NAME: String
        get() = XRAY_SERVER_HOST

    fun hasProxyPort(): Boolean {
        return proxyPort in PROXY_PORT_MIN..PROXY_PORT_MAX
    }

    fun requireProxyPort(): Int {
        // The volatile field is read once into a local, so the value that is checked is the same
        // value that is returned, even if another thread assigns a port in between.
        val port = proxyPort
        check(port in PROXY_PORT_MIN..PROXY_PORT_MAX) { "Proxy port is not assigned" }
        return port
    }

    fun assignProxyPort(port: Int) {
        // Throws IllegalArgumentException for ports outside the range, such as 0 or 1024.
        require(port in PROXY_PORT_MIN..PROXY_PORT_MAX) {
            "Proxy port must be in $PROXY_PORT_MIN..$PROXY_PORT_MAX"
        }
        proxyPort = port
    }

    /**
     * Throws IllegalStateException from requireProxyPort while no port is assigned.
     */
    fun proxyAddress(): String = "$PROXY_HOST:${requireProxyPort()}"

    fun proxyUrl(): String = "http://${proxyAddress()}"

    /**
     * Append a relative path to the active HLS host.
     * If the path is null or blank, return null.
     */
    fun makeUrl(relativePath: String?): String? {
        if (relativePath.isNullOrBlank()) return null
        val host = (if (SAMPLE_HLS_USE_DEFAULT_HOST_FOR_DEBUG) DEFAULT_SAMPLE_HLS_HOST else SAMPLE_HLS_HOST).trimEnd('/')
        val cleanPath = relativePath.trimStart('/')
        return "$host/$cleanPath"
    }
}
