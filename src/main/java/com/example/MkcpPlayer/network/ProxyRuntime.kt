/*
 * Starts and checks the local proxy served through GoManager. For a new route type, prepare
 * refreshes the remote secrets and route, makes sure a port is assigned, then starts the manager
 * and polls the port with TCP connects until it accepts. Port assignment picks a random bindable
 * port from 49152..65535 and stores it in ProxyConfig, so later calls reuse it. The public entry
 * points are synchronized on this object, so only one prepare or port assignment runs at a time.
 */
package com.example.MkcpPlayer.network

import android.content.Context
import com.example.MkcpPlayer.xray.GoManager
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Random

object ProxyRuntime {
    private const val TAG = "ProxyRuntime"
    private const val CONNECT_TIMEOUT_MS = 200
    private const val START_RETRY_DELAY_MS = 200L

    /**
     * Created on the first prepare that gets past route and port setup, then reused by later
     * calls.
     */
    @Volatile
    private var goManager: GoManager? = null

    /**
     * Holds the route type whose DecryptUrl fetch last succeeded. It is null until then, which
     * forces a fetch on the first prepare.
     */
    @Volatile
    private var preparedRouteType: String? = null

    @JvmStatic
    @Synchronized
    fun requireProxyPort(reason: String): Int {
        // A port that is already assigned is kept, so the port stays the same across calls.
        if (ProxyConfig.hasProxyPort()) {
            return ProxyConfig.requireProxyPort()
        }

        // Any failure, including having no free port, is rethrown as IllegalStateException naming
        // the reason, with the original error as its cause.
        return runCatching {
            findAvailableHighPort().also { port ->
                ProxyConfig.assignProxyPort(port)
            }
        }.getOrElse { error ->
            throw IllegalStateException("Unable to assign local proxy port for $reason", error)
        }
    }

    @JvmStatic
    @Synchronized
    fun prepare(context: Context, routeType: String, forceRefreshRemote: Boolean = false): Boolean {
        val appContext = context.applicationContext

        if (forceRefreshRemote || preparedRouteType != routeType) {
            // A remote config failure is ignored here; only the result of the route fetch decides
            // whether prepare continues.
            runCatching { RemoteConfigService.fetchAndApply() }

            runCatching { DecryptUrl.fetchAndApply(routeType) }
                .onSuccess {
                    preparedRouteType = routeType
                }

            // A failed route fetch leaves preparedRouteType unchanged. A new route type therefore
            // returns false here, while a forced refresh of the same route type keeps the earlier
            // success and continues.
            if (preparedRouteType != routeType) {
                return false
            }
        }

        if (!ensureProxyPortAssigned(routeType)) {
            return false
        }

        val manager = goManager ?: GoManager(appContext).also { goManager = it }
        // If a proxy already answers on the port, start is skipped.
        if (isProxyReady()) {
            return true
        }

        manager.start()
        // Polls up to 15 times with 200 ms sleeps, so at least 3 s of waiting, then makes one
        // final check.
        repeat(15) {
            if (isProxyReady()) {
                return true
            }
            Thread.sleep(START_RETRY_DELAY_MS)
        }
        return isProxyReady()
    }

    @JvmStatic
    @Synchronized
    fun proxyAddress(): String = "${ProxyConfig.PROXY_HOST}:${requireProxyPort("proxyAddress")}"

    @JvmStatic
    @Synchronized
    fun proxyUrl(): String = "http://${proxyAddress()}"

    private fun ensureProxyPortAssigned(routeType: String): Boolean {
        return runCatching { requireProxyPort(routeType) }
            .isSuccess
    }

    private fun findAvailableHighPort(): Int {
        // The start offset is in 0..16383, since the range holds 65535 - 49152 + 1 = 16384 ports.
        // The scan wraps around: start 16000 with offset 500 gives 49152 + (16500 % 16384) =
        // 49268.
        val start = Random().nextInt(ProxyConfig.PROXY_PORT_MAX - ProxyConfig.PROXY_PORT_MIN + 1)
        repeat(ProxyConfig.PROXY_PORT_MAX - ProxyConfig.PROXY_PORT_MIN + 1) { offset ->
            val port = ProxyConfig.PROXY_PORT_MIN +
                ((start + offset) % (ProxyConfig.PROXY_PORT_MAX - ProxyConfig.PROXY_PORT_MIN + 1))
            if (isPortAvailable(port)) {
                return port
            }
        }
        throw IllegalStateException(
            "No available local proxy port in ${ProxyConfig.PROXY_PORT_MIN}..${ProxyConfig.PROXY_PORT_MAX}",
        )
    }

    /**
     * A port counts as free when a fresh socket can bind it on PROXY_HOST; the socket is closed
     * again before the result is returned.
     */
    private fun isPortAvailable(port: Int): Boolean {
        return runCatching {
            ServerSocket().use { socket ->
                socket.reuseAddress = false
                socket.bind(InetSocketAddress(ProxyConfig.PROXY_HOST, port))
            }
        }.isSuccess
    }

    /**
     * Ready means a TCP connect to the port succeeds within 200 ms; no data is sent.
     */
    private fun isProxyReady(): Boolean {
        if (!ProxyConfig.hasProxyPort()) {
            return false
        }

        return runCatching {
            Socket().use { socket ->
                socket.connect(
                    InetSocketAddress(ProxyConfig.PROXY_HOST, ProxyConfig.requireProxyPort()),
                    CONNECT_TIMEOUT_MS,
                )
            }
        }.isSuccess
    }
}
