/*
 * Builds the Xray outbound JSON for one of two tunnel transports, chosen by the shared volatile
 * mode. createOutboundSettings and createStreamSettings each read mode on their own, so callers
 * should set mode and any Hysteria2 route before building both objects. The mKCP branch takes its
 * server, user and mask values from ProxyConfig. The Hysteria2 branch reads only this object's
 * volatile fields, which applyHysteria2Route can overwrite. The ASN route and default host
 * constants are exposed through read-only getters.
 */
package com.example.MkcpPlayer.xray

import com.example.MkcpPlayer.network.ProxyConfig
import org.json.JSONArray
import org.json.JSONObject

object XrayTunnelSwitch {
    enum class Mode {
        MKCP,
        HYSTERIA2
    }

    /**
     * Volatile makes a write from one thread visible to later reads on other threads. It does not
     * make a pair of builder calls atomic, so a switch between createOutboundSettings and
     * createStreamSettings yields halves from different modes.
     */
    @Volatile
    var mode: Mode = Mode.HYSTERIA2

    private const val DEFAULT_ASN_ROUTE_URL_SECRET = "change-this-secretpk"
    private const val DEFAULT_ASN_ROUTE_ENDPOINT = "https://route-lookup.example/Oget_asnurl"
    private const val DEFAULT_ASN_ROUTE_TYPE_N1 = "n1"
    private const val DEFAULT_ASN_ROUTE_TYPE_N2 = "n2"
    private const val DEFAULT_SAMPLE_HLS_HOST = "http://hls-sample.example:15555"
    private const val DEFAULT_SERVER_HOST = "203.0.113.20"

    val asnRouteUrlSecret: String get() = DEFAULT_ASN_ROUTE_URL_SECRET
    val asnRouteEndpoint: String get() = DEFAULT_ASN_ROUTE_ENDPOINT
    val asnRouteTypeN1: String get() = DEFAULT_ASN_ROUTE_TYPE_N1
    val asnRouteTypeN2: String get() = DEFAULT_ASN_ROUTE_TYPE_N2
    val defaultSampleHlsHost: String get() = DEFAULT_SAMPLE_HLS_HOST
    val defaultXrayServerHost: String get() = DEFAULT_SERVER_HOST

    fun modeName(): String = when (mode) {
        Mode.MKCP -> "mkcp"
        Mode.HYSTERIA2 -> "hysteria2"
    }

    /**
     * Returns the protocol name that matches the settings shape createOutboundSettings builds for
     * the same mode.
     */
    fun outboundProtocol(): String = when (mode) {
        Mode.MKCP -> "vless"
        Mode.HYSTERIA2 -> "hysteria"
    }

    // ---- Switch-isolated Hysteria2 settings ----
    @Volatile var hysteria2ServerHost: String = "203.0.113.10"
    @Volatile var hysteria2ServerPort: Int = 8443
    @Volatile var hysteria2ServerName: String = "203.0.113.10"
    @Volatile var hysteria2Auth: String = "hy2-auth-secret"
    @Volatile var hysteria2AllowInsecure: Boolean = false
    @Volatile var hysteria2PinnedPeerCertSha256: String = "0dae2930333ad94db3cfbd76132d02f71c39702e4811a0bda930d4635b1bbd86"
    @Volatile var hysteria2BrutalUp: String = "100 mbps"
    @Volatile var hysteria2BrutalDown: String = "100 mbps"
    @Volatile var hysteria2UdpIdleTimeoutSeconds: Long = 60
    @Volatile var hysteria2MasqType: String = "string"
    @Volatile var hysteria2MasqContent: String = "ok"
    @Volatile var hysteria2MasqStatusCode: Int = 200
    @Volatile var hysteria2MasqHeaders: Map<String, String> = mapOf("Content-Type" to "text/plain; charset=utf-8")

    /**
     * The host becomes both the dial address and the TLS server name, so certificate matching uses
     * the same host. A null or blank pin keeps the previous pin, and a null, zero or negative port
     * keeps the previous port; for example, port 0 leaves 8443 in place. The fields are written
     * one at a time, so a builder running concurrently may see a mix of old and new values.
     */
    fun applyHysteria2Route(serverHost: String, pinnedPeerCertSha256: String?, port: Int?) {
        hysteria2ServerHost = serverHost
        hysteria2ServerName = serverHost
        if (!pinnedPeerCertSha256.isNullOrBlank()) hysteria2PinnedPeerCertSha256 = pinnedPeerCertSha256
        if (port != null && port > 0) hysteria2ServerPort = port
    }

    fun createOutboundSettings(): JSONObject = when (mode) {
        Mode.MKCP -> JSONObject().apply {
            put("vnext", JSONArray().put(
                JSONObject().apply {
                    put("address", ProxyConfig.XRAY_SERVER_HOST)
                    put("port", ProxyConfig.XRAY_SERVER_PORT)
                    put("users", JSONArray().put(createOutboundUser()))
                }
            ))
        }
        Mode.HYSTERIA2 -> JSONObject().apply {
            put("version", 2)
            put("address", hysteria2ServerHost)
            put("port", hysteria2ServerPort)
        }
    }

    /**
     * omitFinalMask only affects the mKCP branch; the Hysteria2 branch always adds its quicParams
     * finalmask.
     */
    fun createStreamSettings(omitFinalMask: Boolean = false): JSONObject = when (mode) {
        Mode.MKCP -> JSONObject().apply {
            put("network", "kcp")
            put("security", "none")
            put("kcpSettings", JSONObject().apply {
                put("mtu", 1350)
                put("tti", 20)
                put("uplinkCapacity", 10)
                put("downlinkCapacity", 100)
                put("congestion", false)
                put("readBufferSize", 8)
                put("writeBufferSize", 8)
                put("cwndMultiplier", 4)
                put("maxSendingWindow", 1024)
            })
            if (!omitFinalMask) put("finalmask", createFinalMaskSettings())
        }
        Mode.HYSTERIA2 -> JSONObject().apply {
            put("network", "hysteria")
            put("security", "tls")
            put("tlsSettings", JSONObject().apply {
                put("serverName", hysteria2ServerName)
                put("allowInsecure", hysteria2AllowInsecure)
                // With a blank pin the key is left out entirely, so serverName and allowInsecure
                // alone shape certificate checking.
                if (hysteria2PinnedPeerCertSha256.isNotBlank()) {
                    put("pinnedPeerCertSha256", hysteria2PinnedPeerCertSha256)
                }
                put("alpn", JSONArray().put("h3"))
            })
            put("hysteriaSettings", JSONObject().apply {
                put("version", 2)
                put("auth", hysteria2Auth)
                put("udpIdleTimeout", hysteria2UdpIdleTimeoutSeconds)
                put("masquerade", JSONObject().apply {
                    put("type", hysteria2MasqType)
                    // The masquerade type decides which key carries hysteria2MasqContent: "file"
                    // writes dir, "proxy" writes url, and "string" writes content plus status code
                    // and headers. Any other type writes only the type field.
                    if (hysteria2MasqType == "file") {
                        put("dir", hysteria2MasqContent)
                    } else if (hysteria2MasqType == "proxy") {
                        put("url", hysteria2MasqContent)
                    } else if (hysteria2MasqType == "string") {
                        put("content", hysteria2MasqContent)
                        put("statusCode", hysteria2MasqStatusCode)
                        // JSONObject(Map) turns each header entry into a string property of the
                        // nested object.
                        put("headers", JSONObject(hysteria2MasqHeaders))
                    }
                })
            })
            put("finalmask", createHysteriaFinalMaskSettings())
        }
    }

    private fun createOutboundUser(): JSONObject {
        // Lowercasing lets "VLESS" or "Vmess" match. Any other protocol throws
        // IllegalArgumentException, which propagates out of createOutboundSettings in mKCP mode.
        return when (ProxyConfig.XRAY_OUTBOUND_PROTOCOL.lowercase()) {
            "vless" -> JSONObject().apply {
                put("id", ProxyConfig.currentUserId)
                put("encryption", "none")
                // The flow key is added only when the configured flow is non-blank, so an empty
                // value produces no flow entry at all.
                if (ProxyConfig.XRAY_VLESS_FLOW.isNotBlank()) put("flow", ProxyConfig.XRAY_VLESS_FLOW)
            }
            "vmess" -> JSONObject().apply {
                put("id", ProxyConfig.currentUserId)
                put("security", "auto")
            }
            else -> throw IllegalArgumentException("Unsupported outbound protocol: ${ProxyConfig.XRAY_OUTBOUND_PROTOCOL}")
        }
    }

    private fun createFinalMaskSettings(): JSONObject = JSONObject().apply {
        // The udp array holds two entries in this order: the ProxyConfig header type with empty
        // settings, then the AES-GCM mask carrying the current password.
        put("udp", JSONArray()
            .put(JSONObject().apply {
                put("type", ProxyConfig.XRAY_FINALMASK_HEADER_TYPE)
                put("settings", JSONObject())
            })
            .put(JSONObject().apply {
                put("type", "mkcp-aes128gcm")
                put("settings", JSONObject().apply {
                    put("password", ProxyConfig.currentFinalMaskPassword)
                })
            })
        )
    }

    private fun createHysteriaFinalMaskSettings(): JSONObject = JSONObject().apply {
        put("quicParams", JSONObject().apply {
            put("congestion", "force-brutal")
            put("brutalUp", hysteria2BrutalUp)
            put("brutalDown", hysteria2BrutalDown)
            // 8_388_608 is 8 × 1024 × 1024, or 8 MiB per stream. The connection windows below are
            // 20_971_520, or 20 MiB, so each connection window is 2.5 times the size of one stream
            // window.
            put("initStreamReceiveWindow", 8_388_608)
            put("maxStreamReceiveWindow", 8_388_608)
            put("initConnectionReceiveWindow", 20_971_520)
            put("maxConnectionReceiveWindow", 20_971_520)
            put("maxIdleTimeout", 30)
            put("keepAlivePeriod", 30)
            put("disablePathMTUDiscovery", false)
            put("maxIncomingStreams", 1024)
        })
    }

}
