/*
 * Checks that a MarqueeView scrolls its offset in real time once content is set, and that
 * cancelScroll halts it.
 */
package com.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Harness;

@RunWith(RobolectricTestRunner.class)
public class MarqueeViewTest {
    @Test
    public void scrollsAndStops() throws Exception {
        MarqueeView view = Harness.show(Harness.activity(), new MarqueeView(Harness.activity()));
        view.setContent("notice");
        float start = view.offset;
        Thread.sleep(200);
        assertTrue(view.isRunning);
        assertTrue(view.offset < start);

        view.cancelScroll();
        assertFalse(view.isRunning);
        // The short wait lets a frame that was already running finish before the stopped offset is
        // sampled.
        Thread.sleep(50);
        float stopped = view.offset;
        Thread.sleep(100);
        // The offset must not move at all during the next 100 ms.
        assertEquals(stopped, view.offset, 0f);
    }
}
