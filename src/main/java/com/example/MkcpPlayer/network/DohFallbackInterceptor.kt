/*
 * On a socket timeout, reports the host to AdaptiveDns and retries the request once. The retry
 * carries a DohRetryTag, so a second timeout is rethrown instead of looping.
 */
package com.example.MkcpPlayer.network

import okhttp3.Interceptor
import okhttp3.Response
import java.net.SocketTimeoutException

/**
 * На SocketTimeoutException отмечает таймаут хоста в [AdaptiveDns] и повторяет
 * запрос единожды; повторный запрос помечается [DohRetryTag].
 */
class DohFallbackInterceptor(
    private val adaptiveDns: AdaptiveDns,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            return chain.proceed(request)
        } catch (e: SocketTimeoutException) {
            adaptiveDns.recordTimeout(request.url.host)
            // The timeout is recorded even on the final failure, before it is rethrown.
            if (request.tag(DohRetryTag::class.java) != null) throw e
            val retry = request.newBuilder()
                .tag(DohRetryTag::class.java, DohRetryTag())
                .build()
            return chain.proceed(retry)
        }
    }
}
