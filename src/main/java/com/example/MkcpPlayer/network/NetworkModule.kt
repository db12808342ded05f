package com.example.MkcpPlayer.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit

/**
 * Два изолированных OkHttp-клиента:
 *
 * - [directClient] — строго non-proxy (`Proxy.NO_PROXY`).
 *
 * - [proxyClient] — ходит через локальный HTTP proxy на `127.0.0.1:<proxyPort>`.
 *
 * Оба клиента разделяют [adaptiveDns].
 */
object NetworkModule {

    /**
     * A single instance serves both clients and resolveHost, so its state is shared by all three.
     */
    private val adaptiveDns = AdaptiveDns()

    /** Один общий экземпляр интерсептора — используется обоими клиентами. */
    val headersInterceptor = HeadersInterceptor()

    private fun baseBuilder(): OkHttpClient.Builder {
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        return OkHttpClient.Builder()
            .dns(adaptiveDns)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .callTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(headersInterceptor)
            .addInterceptor(DohFallbackInterceptor(adaptiveDns))
            .addInterceptor(logging)
    }

    /**
     * Non-proxy клиент.
     * Резолвит DNS через [adaptiveDns] и соединяется напрямую.
     */
    val directClient: OkHttpClient by lazy {
        baseBuilder()
            .proxy(Proxy.NO_PROXY)
            .build()
    }

    /**
     * Proxy клиент — ходит через HTTP-прокси `127.0.0.1` на порту `ProxyConfig.requireProxyPort()`.
     */
    val proxyClient: OkHttpClient by lazy {
        baseBuilder()
            .proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress(ProxyConfig.PROXY_HOST, ProxyConfig.requireProxyPort())))
            .build()
    }

    /** Прямое разрешение хоста через главный AdaptiveDns. */
    fun resolveHost(hostname: String): List<InetAddress> = adaptiveDns.lookup(hostname)
}
