/*
 * Pairs a user agent string with a map of extra request headers.
 */
package com.example.MkcpPlayer.player

data class RequestProfile(
    val userAgent: String,
    val headers: Map<String, String>,
)
