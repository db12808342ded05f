package com.example.MkcpPlayer.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

import org.junit.Test;

/** AdaptiveDns against the DoH stand-in (which answers stubs/hosts names) and a recording system resolver. */
public class AdaptiveDnsTest {
    private final Map<String, String> systemAnswers = new HashMap<>();
    private final List<String> systemAsked = new ArrayList<>();
    /**
     * Any name missing from systemAnswers throws UnknownHostException, which lets a test make the
     * system fail and force a move to the next provider.
     */
    private final Dns system = hostname -> {
        systemAsked.add(hostname);
        String address = systemAnswers.get(hostname);
        if (address == null) throw new UnknownHostException(hostname);
        return List.of(InetAddress.getByName(address));
    };
    private final AdaptiveDns dns = new AdaptiveDns(system);

    private String lookup(String hostname) throws UnknownHostException {
        return dns.lookup(hostname).get(0).getHostAddress();
    }

    @SuppressWarnings("unchecked")
    private Map<String, AdaptiveDns.CacheEntry> cache() throws Exception {
        Field field = AdaptiveDns.class.getDeclaredField("cache");
        field.setAccessible(true);
        return (ConcurrentHashMap<String, AdaptiveDns.CacheEntry>) field.get(dns);
    }

    @Test
    public void googleDohAnswersFirstAndIsCachedForTheTtl_literalsGoToTheSystem() throws Exception {
        systemAnswers.put("hls.example", "192.0.2.2");
        systemAnswers.put("10.1.2.3", "10.1.2.3");
        systemAnswers.put(" ", "192.0.2.9");
        long before = System.currentTimeMillis();
        assertEquals("127.0.0.1", lookup("hls.example"));
        long expiresAt = cache().get("hls.example").getExpiresAtMs();
        // The expiry must fall between before+600000 and now+600000, which proves a ten-minute TTL
        // counted from the moment of the lookup.
        assertTrue(expiresAt >= before + 600_000 && expiresAt <= System.currentTimeMillis() + 600_000);

        assertEquals("10.1.2.3", lookup("10.1.2.3"));
        assertEquals("192.0.2.9", lookup(" "));
        assertEquals(List.of("10.1.2.3", " "), systemAsked);
        assertEquals(List.of("hls.example"), new ArrayList<>(cache().keySet()));
    }

    @Test
    public void cacheExpiryIsExclusive() throws Exception {
        cache().put("hls.example", new AdaptiveDns.CacheEntry(List.of(InetAddress.getByName("192.0.2.1")),
                System.currentTimeMillis() + 60_000));
        assertEquals("192.0.2.1", lookup("hls.example"));

        long now = System.currentTimeMillis();
        while (System.currentTimeMillis() == now) Thread.onSpinWait();
        cache().put("hls.example", new AdaptiveDns.CacheEntry(List.of(InetAddress.getByName("192.0.2.1")),
                System.currentTimeMillis()));
        assertEquals("127.0.0.1", lookup("hls.example"));
    }

    @Test
    public void backoffSkipsAProviderAndASuccessKeepsTheOrder() throws Exception {
        systemAnswers.put("nx.test", "192.0.2.1");
        systemAnswers.put("hls.example", "192.0.2.2");
        systemAnswers.put("route-lookup.example", "192.0.2.3");
        // Google answers NXDOMAIN for a name stubs/hosts lacks and is backed off; the system answers.
        assertEquals("192.0.2.1", lookup("nx.test"));
        // While Google is backed off the system comes first, although DoH knows the name.
        assertEquals("192.0.2.2", lookup("hls.example"));
        // The system's answer changes here, but the next lookup still returns the cached
        // 192.0.2.2.
        systemAnswers.put("hls.example", "192.0.2.5");
        assertEquals("192.0.2.2", lookup("hls.example"));
        // recordTimeout drops the cached answer for this host, so the next lookup asks the system
        // again and gets the new 192.0.2.5.
        dns.recordTimeout("hls.example");
        assertEquals("192.0.2.5", lookup("hls.example"));
        // The system fails, so OpenDNS answers; its success does not move it ahead of the system.
        assertEquals("127.0.0.1", lookup("config.example"));
        assertEquals("192.0.2.3", lookup("route-lookup.example"));
        assertEquals(List.of("nx.test", "hls.example", "hls.example", "config.example", "route-lookup.example"), systemAsked);
    }
}
