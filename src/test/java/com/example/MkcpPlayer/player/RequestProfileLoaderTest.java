/*
 * Checks that RequestProfileLoader reads the user agent and headers from the app's asset, and that
 * it falls back to a bare user agent with no headers when that asset cannot be found.
 */
package com.example.MkcpPlayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestProfileLoaderTest {
    @Test
    public void readsTheShippedProfile() {
        RequestProfile profile = RequestProfileLoader.INSTANCE.load(RuntimeEnvironment.getApplication());

        assertEquals("MkcpPlayer/1.0 (Linux; Android TV)", profile.getUserAgent());
        Map<String, String> headers = profile.getHeaders();
        // The keys are compared as a list, so the loader must keep the order in which the headers
        // appear in the file.
        assertEquals(Arrays.asList("Accept", "Accept-Language"), Arrays.asList(headers.keySet().toArray()));
        assertEquals("*/*", headers.get("Accept"));
    }

    @Test
    public void fallsBackWithoutTheAsset() {
        // Returning the system AssetManager hides the app's own assets, so the profile file cannot
        // be found.
        Context noProfile = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };

        RequestProfile profile = RequestProfileLoader.INSTANCE.load(noProfile);

        assertEquals("MkcpPlayer/1.0", profile.getUserAgent());
        assertTrue(profile.getHeaders().isEmpty());
    }
}
