/*
 * Checks that LruMap evicts by access order once past 256 entries: after 256 puts, a get makes key
 * 0 the newest, so putting key 256 evicts key 1 and places 256 last.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LruMapTest {
    @Test
    public void dropsTheLeastRecentlyUsedPast256() {
        LruMap<Integer, String> map = new LruMap<>();
        for (int i = 0; i < 256; i++) {
            map.put(i, "v" + i);
        }
        map.get(0); // 0 is now the most recently used, 1 the eldest
        map.put(256, "v256");

        assertEquals(256, map.size());
        assertTrue(map.containsKey(0));
        assertFalse(map.containsKey(1));
        assertEquals(Integer.valueOf(256), map.keySet().toArray()[255]);
    }
}
