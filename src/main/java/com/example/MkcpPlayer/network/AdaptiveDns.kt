/*
 * Resolves hostnames for OkHttp by trying DNS-over-HTTPS providers and the system resolver in a
 * fixed order, and caches each successful answer per hostname for ten minutes. lookup sends blank
 * names and IP literals straight to the system resolver, returns an unexpired cache entry if there
 * is one, and otherwise runs lookupDohFirst. A provider whose query throws IOException is skipped
 * for two minutes. System lookups run on a daemon thread pool so the caller can give up after five
 * seconds. The nowMs read at the start of lookup sets the cache and provider-backoff expiries for
 * that whole call.
 */
package com.example.MkcpPlayer.network

import java.io.IOException
import java.net.InetAddress
import java.net.Proxy
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * systemDns answers blank names and IP literals, and is the fallback both between and after the
 * DoH attempts.
 */
class AdaptiveDns(
    private val systemDns: Dns = Dns.SYSTEM,
) : Dns {

    /**
     * expiresAtMs is an absolute wall-clock time; readValidCache treats the entry as stale once
     * that time is less than or equal to now.
     */
    data class CacheEntry(
        val addresses: List<InetAddress>,
        val expiresAtMs: Long,
    )

    /**
     * Each constant pairs a DoH endpoint with the IP addresses used to reach that endpoint's host
     * without going through DNS.
     */
    enum class DohProvider(
        val endpoint: String,
        val bootstrapHosts: List<String>,
    ) {
        GOOGLE(
            endpoint = "https://dns.google/dns-query",
            bootstrapHosts = listOf("8.8.8.8", "8.8.4.4"),
        ),
        OPENDNS(
            endpoint = "https://doh.opendns.com/dns-query",
            bootstrapHosts = listOf("208.67.222.222", "208.67.220.220"),
        ),
        CLOUDFLARE(
            endpoint = "https://cloudflare-dns.com/dns-query",
            bootstrapHosts = listOf("1.1.1.1", "1.0.0.1"),
        ),
    }

    /**
     * Keyed by the exact hostname string, so names that differ only in case get separate entries.
     */
    private val cache = ConcurrentHashMap<String, CacheEntry>()
    private val dohPreferredHosts = ConcurrentHashMap<String, Long>()
    private val hostDohBackoffUntil = ConcurrentHashMap<String, Long>()
    /**
     * A provider with a future time here is skipped without any network call; its entry is removed
     * on the provider's next success.
     */
    private val providerBackoffUntil = ConcurrentHashMap<DohProvider, Long>()
    private val providerSuccessCache = ConcurrentHashMap<String, DohProvider>()
    private val lastSuccessfulProvider = AtomicReference<DohProvider?>()
    /**
     * The cached pool adds a thread for each concurrent blocking system lookup. Daemon threads
     * keep a stuck lookup from holding the JVM open.
     */
    private val systemDnsExecutor = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "adaptive-system-dns").apply { isDaemon = true }
    }

    /**
     * Volatile so that a write from recordTimeout or from a DoH success is seen by other threads
     * without locking.
     */
    @Volatile
    private var globalDohPreferredUntilMs: Long = 0L

    // Client used to reach the DoH endpoints themselves: no proxy, short timeouts.
    private val bootstrapClient: OkHttpClient by lazy {
        // DoH queries bypass any configured proxy, and callTimeout caps each whole query at five
        // seconds.
        OkHttpClient.Builder()
            .proxy(Proxy.NO_PROXY)
            .connectTimeout(DNS_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(DNS_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(DNS_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .callTimeout(DNS_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    private val dohResolvers: Map<DohProvider, DnsOverHttps> by lazy {
        // Built on first use. getByName and the system property are evaluated only then, so
        // changing the property later has no effect. Private and public answers are both accepted
        // rather than filtered.
        DohProvider.values().associateWith { provider ->
            // The DoH host itself is resolved through the fixed bootstrap addresses, or through the
            // one address the system property adaptivedns.bootstrap names (the local stand-ins).
            DnsOverHttps.Builder()
                .client(bootstrapClient)
                .url(provider.endpoint.toHttpUrl())
                .bootstrapDnsHosts((System.getProperty("adaptivedns.bootstrap")?.let(::listOf) ?: provider.bootstrapHosts).map { bootstrapHost ->
                    InetAddress.getByName(bootstrapHost)
                })
                .resolvePrivateAddresses(true)
                .resolvePublicAddresses(true)
                .build()
        }
    }

    /**
     * A cache hit returns with no network activity. Blank names reach systemDns unchanged, so its
     * own error handling applies to them.
     */
    override fun lookup(hostname: String): List<InetAddress> {
        if (hostname.isBlank() || isIpLiteral(hostname)) {
            return systemDns.lookup(hostname)
        }

        val nowMs = System.currentTimeMillis()
        readValidCache(hostname, nowMs)?.let { cached ->
            return cached
        }

        return lookupDohFirst(hostname, nowMs)
    }

    /**
     * Drops the cached answer so the next lookup resolves the host again. Marks this host, and
     * globally every host, as DoH-preferred until ten minutes from now.
     */
    fun recordTimeout(hostname: String) {
        if (hostname.isBlank() || isIpLiteral(hostname)) {
            return
        }

        val nowMs = System.currentTimeMillis()
        cache.remove(hostname)
        val expiresAtMs = nowMs + DNS_TTL_MS
        dohPreferredHosts[hostname] = expiresAtMs
        globalDohPreferredUntilMs = expiresAtMs
    }

    // Order: Google DoH, system DNS, OpenDNS DoH, Cloudflare DoH, then a final system lookup.
    private fun lookupDohFirst(
        hostname: String,
        nowMs: Long,
    ): List<InetAddress> {
        // Each step returns the first non-null result and a null falls through. Example: if GOOGLE
        // fails at t=0 it is backed off until t+120000 ms, so a second lookup at t+30000 goes
        // straight to the system resolver.
        resolveWithProvider(DohProvider.GOOGLE, hostname, nowMs)?.let { return it }
        runCatchingSystemLookup(hostname, nowMs)?.let { return it }
        resolveWithProvider(DohProvider.OPENDNS, hostname, nowMs)?.let { return it }
        resolveWithProvider(DohProvider.CLOUDFLARE, hostname, nowMs)?.let { return it }

        // Unlike the second step, failures here propagate. An UnknownHostException from the system
        // resolver is rethrown, and a timeout is wrapped in UnknownHostException, the type
        // Dns.lookup declares.
        return try {
            lookupSystemWithTimeout(hostname).also { resolved ->
                cache(hostname, resolved, nowMs + DNS_TTL_MS)
            }
        } catch (exception: TimeoutException) {
            val error = UnknownHostException(hostname)
            error.initCause(exception)
            throw error
        }
    }

    private fun lookupSystemWithTimeout(hostname: String): List<InetAddress> {
        // Runs on a pool thread so that the caller can stop waiting while the blocking lookup
        // continues.
        val future = systemDnsExecutor.submit<List<InetAddress>> {
            systemDns.lookup(hostname)
        }
        return try {
            future.get(DNS_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        } catch (exception: TimeoutException) {
            // cancel(true) asks for the worker thread to be interrupted; the caller is released
            // either way.
            future.cancel(true)
            throw exception
        } catch (exception: ExecutionException) {
            // The lookup's own failure (UnknownHostException) is rethrown as it is.
            throw exception.cause ?: exception
        }
    }

    /**
     * The middle step of lookupDohFirst. A failed or slow system lookup yields null so that
     * OPENDNS and CLOUDFLARE still get a turn, and the host is marked through recordTimeout.
     */
    private fun runCatchingSystemLookup(
        hostname: String,
        nowMs: Long,
    ): List<InetAddress>? {
        return try {
            lookupSystemWithTimeout(hostname).also { resolved ->
                cache(hostname, resolved, nowMs + DNS_TTL_MS)
            }
        } catch (_: UnknownHostException) {
            recordTimeout(hostname)
            null
        } catch (_: TimeoutException) {
            recordTimeout(hostname)
            null
        }
    }

    private fun resolveWithDoh(
        hostname: String,
        nowMs: Long,
    ): List<InetAddress>? {
        val hostBackoffUntil = hostDohBackoffUntil[hostname]
        if (hostBackoffUntil != null && hostBackoffUntil > nowMs) {
            return readValidCache(hostname, nowMs)
        }

        var lastError: IOException? = null
        providerOrder(hostname).forEach { provider ->
            val resolved = resolveWithProvider(provider, hostname, nowMs)
            if (resolved != null) {
                return resolved
            }
            lastError = IOException("DoH provider failed: $provider")
        }

        if (lastError != null) {
            hostDohBackoffUntil[hostname] = nowMs + DNS_HOST_DOH_BACKOFF_MS
        }
        return null
    }

    /**
     * On success all routing state is updated together: the provider's backoff and the host's DoH
     * backoff are cleared, the provider is remembered for this host and as the latest success, and
     * the answer is cached for ten minutes.
     */
    private fun resolveWithProvider(
        provider: DohProvider,
        hostname: String,
        nowMs: Long,
    ): List<InetAddress>? {
        val providerBackoff = providerBackoffUntil[provider]
        // The comparison is strictly greater, so the provider is tried again at exactly its
        // backoff time.
        if (providerBackoff != null && providerBackoff > nowMs) {
            return null
        }

        return try {
            // dohResolvers holds every enum constant, so getValue always finds one; the first call
            // here builds the lazy map.
            val resolved = dohResolvers.getValue(provider).lookup(hostname)
            providerBackoffUntil.remove(provider)
            providerSuccessCache[hostname] = provider
            lastSuccessfulProvider.set(provider)
            hostDohBackoffUntil.remove(hostname)
            val expiresAtMs = nowMs + DNS_TTL_MS
            dohPreferredHosts[hostname] = expiresAtMs
            globalDohPreferredUntilMs = expiresAtMs
            cache(hostname, resolved, expiresAtMs)
            resolved
        } catch (exception: IOException) {
            providerBackoffUntil[provider] = nowMs + DNS_PROVIDER_BACKOFF_MS
            null
        }
    }

    private fun providerOrder(hostname: String): List<DohProvider> {
        val preferred = providerSuccessCache[hostname] ?: lastSuccessfulProvider.get()
        return if (preferred == null) {
            DohProvider.values().toList()
        } else {
            listOf(preferred) + DohProvider.values().filterNot { it == preferred }
        }
    }

    /**
     * Eviction happens only on read. Example: an entry cached at t=1000 expires at 601000, and a
     * read at t=601000 removes it and returns null.
     */
    private fun readValidCache(
        hostname: String,
        nowMs: Long,
    ): List<InetAddress>? {
        val cached = cache[hostname] ?: return null
        if (cached.expiresAtMs <= nowMs) {
            cache.remove(hostname)
            return null
        }
        return cached.addresses
    }

    private fun cache(
        hostname: String,
        addresses: List<InetAddress>,
        expiresAtMs: Long,
    ) {
        // Overwrites any earlier entry, so the latest successful source wins.
        cache[hostname] = CacheEntry(addresses, expiresAtMs)
    }

    private fun isDohPreferred(
        hostname: String,
        nowMs: Long,
    ): Boolean {
        val preferredUntil = dohPreferredHosts[hostname] ?: return false
        return if (preferredUntil > nowMs) {
            true
        } else {
            dohPreferredHosts.remove(hostname)
            false
        }
    }

    private fun isGlobalDohPreferred(nowMs: Long): Boolean {
        return if (globalDohPreferredUntilMs > nowMs) {
            true
        } else {
            globalDohPreferredUntilMs = 0L
            false
        }
    }

    /**
     * Dotted-quad text counts as IPv4. Any colon counts as IPv6, because a DNS hostname cannot
     * contain one.
     */
    private fun isIpLiteral(hostname: String): Boolean {
        if (hostname.matches(Regex("^\\d{1,3}(\\.\\d{1,3}){3}$"))) {
            return true
        }
        return hostname.contains(':')
    }

    companion object {
        const val OPEN_DOH = true

        /**
         * The same five seconds bound the system-lookup wait and every bootstrapClient timeout.
         */
        const val DNS_TIMEOUT_SECONDS = 5L
        /**
         * 600,000 ms, which is the lifetime of both cached answers and DoH-preferred marks.
         */
        private const val DNS_TTL_MS = 10 * 60 * 1000L
        /**
         * 120,000 ms during which a failing provider is skipped.
         */
        private const val DNS_PROVIDER_BACKOFF_MS = 2 * 60 * 1000L
        private const val DNS_HOST_DOH_BACKOFF_MS = 90 * 1000L
        const val REQUEST_TIMEOUT_SECONDS = 15L
    }
}
