package com.example.MkcpPlayer.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Интерсептор, который добавляет заголовки к каждому запросу.
 * Позволяет менять набор заголовков "на лету".
 */
class HeadersInterceptor : Interceptor {
    private val headers = HashMap<String, String>()

    @Synchronized
    fun addHeaders(newHeaders: Map<String, String>) {
        // The set is replaced, not merged. Keys missing from newHeaders are dropped.
        headers.clear()
        headers.putAll(newHeaders)
    }

    @Synchronized
    fun clearHeaders() {
        headers.clear()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Копируем текущее состояние заголовков под синхронизацией (короткая критическая секция).
        val currentHeaders = synchronized(this) { HashMap(headers) }

        val original = chain.request()
        if (currentHeaders.isEmpty()) {
            return chain.proceed(original)
        }
        val builder = original.newBuilder()
        // header() replaces any value the request already has under the same name.
        currentHeaders.forEach { (key, value) ->
            builder.header(key, value)
        }
        return chain.proceed(builder.build())
    }
}
