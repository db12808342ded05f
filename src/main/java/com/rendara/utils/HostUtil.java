package com.rendara.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The data hosts the service named (base urls without a trailing slash) and the one in use.
 * switchNextDataHost moves to the next one after a failure, wrapping round.
 */
public final class HostUtil {
    private static final HostUtil instance = new HostUtil();
    private List<String> dataHosts = new ArrayList<>();
    private int cur;

    public static HostUtil Ins() {
        return instance;
    }

    public synchronized void setDataHosts(List<String> hosts) {
        dataHosts = new ArrayList<>(hosts);
        cur = 0;
    }

    /** "" until hosts are set. */
    public synchronized String getCurDataHost() {
        return dataHosts.isEmpty() ? "" : dataHosts.get(cur);
    }

    public synchronized void switchNextDataHost() {
        if (!dataHosts.isEmpty()) {
            cur = (cur + 1) % dataHosts.size();
        }
    }
}
