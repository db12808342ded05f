/*
 * Builds a RequestProfile from a JSON asset in the app package. It falls back to a default user
 * agent and no headers when the asset is missing, unreadable or not valid JSON.
 */
package com.example.MkcpPlayer.player

import android.content.Context

import org.json.JSONObject

import java.nio.charset.StandardCharsets

internal object RequestProfileLoader {
    private const val TAG = "RequestProfileLoader"
    private const val PROFILE_ASSET = "hls_request_profile.json"
    private const val DEFAULT_USER_AGENT = "MkcpPlayer/1.0"

    fun load(context: Context): RequestProfile {
        return runCatching {
            // use closes the asset stream even when parsing throws partway.
            context.assets.open(PROFILE_ASSET).use { stream ->
                val json = stream.readBytes().toString(StandardCharsets.UTF_8)
                val root = JSONObject(json)
                // A missing or non-object "headers" entry is treated as an empty header set.
                val headersJson = root.optJSONObject("headers") ?: JSONObject()
                // Entries keep the order in which keys() yields them.
                val headers = linkedMapOf<String, String>()
                headersJson.keys().forEach { key ->
                    val value = headersJson.optString(key)
                    // Blank values are dropped, and optString returns "" for absent keys, so those
                    // never reach the map.
                    if (value.isNotBlank()) {
                        headers[key] = value
                    }
                }

                RequestProfile(
                    userAgent = root.optString("userAgent").ifBlank { DEFAULT_USER_AGENT },
                    headers = headers,
                )
            }
        }.getOrElse {
            // Any failure discards headers parsed so far and returns the defaults.
            RequestProfile(
                userAgent = DEFAULT_USER_AGENT,
                headers = emptyMap(),
            )
        }
    }
}
