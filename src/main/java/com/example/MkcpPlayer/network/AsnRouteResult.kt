/*
 * Value holder for one route result; data class gives equality and copy, and the nullable fields
 * allow missing values.
 */
package com.example.MkcpPlayer.network

data class AsnRouteResult(
    val routeType: String,
    val asnUrl: String?,
    val hlsHost: String,
    val xrayServerHost: String,
    val hysteria2PinnedPeerCertSha256: String?,
    val hysteria2ServerPort: Int?,
    val level: String?,
    val country: String?,
    val asn: Int?,
    val rawJson: String,
)
