package com.example.MkcpPlayer.network

/** Маркер защиты от бесконечного ретрая при [java.net.SocketTimeoutException]. */
class DohRetryTag
