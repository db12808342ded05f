/*
 * Runs an Xray client inside the app through the gomobile Mobile binding. start first writes a
 * JSON config to the app files directory: one local HTTP inbound on ProxyConfig's host and port,
 * and one outbound whose protocol and settings come from XrayTunnelSwitch. It then calls
 * Mobile.run with that file path on a dedicated thread. isRunning and runtimeThread are shared
 * between the caller and that thread, and a failing run clears them. stop calls Mobile.stop and
 * clears the same state, while proxyAddress reports the address the inbound listens on.
 */
package com.example.MkcpPlayer.xray

import android.content.Context

import com.example.MkcpPlayer.network.ProxyConfig

import go.Seq

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

import mobile.Mobile

import org.json.JSONArray
import org.json.JSONObject

class GoManager(
    private val context: Context,
) {
    companion object {
        private const val TAG = "GoManager"
        private const val XRAY_CONFIG_FILE_NAME = "xray-client-config.json"
    }

    /**
     * Read only while start writes the config, so a change takes effect at the next start.
     */
    @Volatile
    var XRAY_USE_FINALMASK_USE_PLAIN_FOR_DEBUG = false

    /**
     * Volatile because the runtime thread resets it on failure while other threads read it.
     */
    @Volatile
    private var isRunning = false

    @Volatile
    private var runtimeThread: Thread? = null

    fun start() {
        if (isRunning) {
            return
        }

        // The config is written on the calling thread before any state changes. A JSON or I/O
        // exception reaches the caller and leaves isRunning false.
        val configPath = writeClientConfig()

        val runtimeThread = Thread(
            {
                // runCatching catches any Throwable from setContext or run, so a failing runtime
                // cannot crash the thread.
                runCatching {
                    Seq.setContext(context.applicationContext)
                    Mobile.run(configPath)
                }.onFailure { throwable ->
                    isRunning = false
                    this.runtimeThread = null
                    logStartupDiagnosis(throwable)
                }
            },
            "xray-runtime",
        )

        // Both fields are set before the thread starts. Otherwise an immediate failure could clear
        // them, and these assignments would then mark a dead runtime as running.
        this.runtimeThread = runtimeThread
        isRunning = true

        // If the thread cannot be started, the flags are rolled back so a later start can retry.
        runCatching {
            runtimeThread.start()
        }.onFailure {
            isRunning = false
            this.runtimeThread = null
        }
    }

    fun stop() {
        if (!isRunning) {
            return
        }

        // Errors from Mobile.stop are ignored, and the local state is cleared regardless.
        runCatching {
            Mobile.stop()
        }

        isRunning = false
        // The thread reference is dropped without joining the thread.
        runtimeThread = null
    }

    fun proxyAddress(): String {
        // Uses the same host and port values written into the inbound, so HTTP clients pointed
        // here enter the tunnel.
        return "${ProxyConfig.PROXY_HOST}:${ProxyConfig.requireProxyPort()}"
    }

    private fun writeClientConfig(): String {
        // The same file name is reused, and FileOutputStream truncates it, so each start replaces
        // the previous config.
        val configFile = File(context.filesDir, XRAY_CONFIG_FILE_NAME)
        val content = createClientConfig().toString().toByteArray(Charsets.UTF_8)
        FileOutputStream(configFile).use { output ->
            output.write(content)
        }
        return configFile.absolutePath
    }

    private fun createClientConfig(): JSONObject {
        val filesDir = context.filesDir.absolutePath
        return JSONObject().apply {
            // Access and error logs are placed beside the config in filesDir.
            put("log", JSONObject().apply {
                put("loglevel", "warning")
                put("access", "$filesDir/xray-access.log")
                put("error", "$filesDir/xray-error.log")
            })
            put("inbounds", JSONArray().apply {
                put(JSONObject().apply {
                    put("tag", "local-http-proxy")
                    put("listen", ProxyConfig.PROXY_HOST)
                    put("port", ProxyConfig.requireProxyPort())
                    put("protocol", "http")
                    // An empty settings object is passed for the HTTP inbound.
                    put("settings", JSONObject())
                })
            })
            put("outbounds", JSONArray().apply {
                put(JSONObject().apply {
                    put("tag", "tunnel-out")
                    put("protocol", XrayTunnelSwitch.outboundProtocol())
                    put("settings", XrayTunnelSwitch.createOutboundSettings())
                    // The debug flag is passed through unchanged to build the stream settings.
                    put("streamSettings", XrayTunnelSwitch.createStreamSettings(XRAY_USE_FINALMASK_USE_PLAIN_FOR_DEBUG))
                })
            })
            put("routing", JSONObject().apply {
                // With an empty rule list, Xray sends all inbound traffic to the first outbound,
                // "tunnel-out".
                put("domainStrategy", "AsIs")
                put("rules", JSONArray())
            })
        }
    }

    private fun createOutboundSettings(): JSONObject {
        return JSONObject().apply {
            // A single vnext server entry holds one user built for the configured protocol.
            put("vnext", JSONArray().put(JSONObject().apply {
                put("address", ProxyConfig.XRAY_SERVER_HOST)
                put("port", ProxyConfig.XRAY_SERVER_PORT)
                put("users", JSONArray().put(createOutboundUser()))
            }))
        }
    }

    private fun createOutboundUser(): JSONObject {
        // Lowercasing with Locale.ROOT makes "VLESS" and "vless" match alike, and any other
        // protocol throws.
        return when (ProxyConfig.XRAY_OUTBOUND_PROTOCOL.lowercase(Locale.ROOT)) {
            "vless" -> JSONObject().apply {
                put("id", ProxyConfig.currentUserId)
                put("encryption", "none")
                // flow is written only when it is configured, so a blank value leaves the key out.
                if (ProxyConfig.XRAY_VLESS_FLOW.isNotBlank()) {
                    put("flow", ProxyConfig.XRAY_VLESS_FLOW)
                }
            }
            "vmess" -> JSONObject().apply {
                put("id", ProxyConfig.currentUserId)
                put("security", "auto")
            }
            else -> throw IllegalArgumentException("Unsupported outbound protocol: ${ProxyConfig.XRAY_OUTBOUND_PROTOCOL}")
        }
    }

    private fun createFinalMaskSettings(): JSONObject {
        return JSONObject().apply {
                // Array order matters: the header mask comes first as the outer layer, then the
                // AEAD layer keyed by currentFinalMaskPassword.
                put("udp", JSONArray().apply {
                // 外层：DTLS Header 伪装
                put(JSONObject().apply {
                    put("type", ProxyConfig.XRAY_FINALMASK_HEADER_TYPE)
                    put("settings", JSONObject())
                })
                // 内层: mKCP AEAD 加密
                put(JSONObject().apply {
                    put("type", "mkcp-aes128gcm")
                    put("settings", JSONObject().apply {
                        put("password", ProxyConfig.currentFinalMaskPassword)
                    })
                })
            })
        }
    }

    private fun logStartupDiagnosis(throwable: Throwable) {
        // A null message becomes empty, so it matches none of the substrings below.
        val message = throwable.message.orEmpty()
        when {
            message.contains("proxyman.InboundConfig is not registered") -> {
            }
            message.contains("mkcp header & seed") -> {
            }
            message.contains("sslhandshakeexception", ignoreCase = true) -> {
            }
            message.contains("tls", ignoreCase = true) -> {
            }
            message.contains("aeadbadtagexception", ignoreCase = true) -> {
            }
        }
    }

}
