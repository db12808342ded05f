/*
 * Resolves host names for OkHttp through the system resolver and keeps each answer in a map. Later
 * lookups of the same name reuse that answer until release clears the map.
 */
package com.rendara.utils;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * The client's resolver: the system's lookups, kept per host name until released.
 */
public class MHttpDns implements Dns {
    private final ConcurrentHashMap<String, List<InetAddress>> cache = new ConcurrentHashMap<>();

    public MHttpDns(Context context) {
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = cache.get(hostname);
        if (addresses == null) {
            // A failed lookup throws before put, so failures are not kept and are tried again next
            // time.
            addresses = Dns.SYSTEM.lookup(hostname);
            cache.put(hostname, addresses);
        }
        return addresses;
    }

    public void release() {
        cache.clear();
    }
}
