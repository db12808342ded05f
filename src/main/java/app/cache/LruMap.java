/*
 * Bounded map with access ordering: once a put pushes its size past 256, the least recently used
 * entry is dropped.
 */
package app.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap<K, V> extends LinkedHashMap<K, V> {
    public final int maxSize;

    public LruMap() {
        super(256, 1.0F, true); // accessOrder=true for LRU behavior
        this.maxSize = 256;
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
