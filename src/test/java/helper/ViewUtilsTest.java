/*
 * Checks three ViewUtils helpers: formatting play times, saving and applying a language, and
 * setting focusability and focus on views.
 */
package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.android.vod.hd.R;
import com.rendara.utils.AppAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Harness;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {
    @Test
    public void formatsPlayTimes() {
        // Under an hour gives mm:ss, so 59 gives "00:59" and 600 gives "10:00". 3661 is 1 h 1 min
        // 1 s, which gives "01:01:01".
        assertEquals("00:59", ViewUtils.formatTime(59));
        assertEquals("10:00", ViewUtils.formatTime(600));
        assertEquals("01:01:01", ViewUtils.formatTime(3661));
    }

    @Test
    public void savesAndWrapsTheLanguageOrTheSystemOne() {
        Context app = RuntimeEnvironment.getApplication();
        ViewUtils.saveLanguage(app, "zh-TW");
        // Reads the saved tag back from AppAdapter under the key named by R.string.app_language.
        String saved = AppAdapter.getInstance().getStr(app.getString(R.string.app_language));
        Context tw = ViewUtils.wrapLocale(app, saved);
        assertEquals("TW", tw.getResources().getConfiguration().getLocales().get(0).getCountry());
        // wrapLocale also sets what getLocale returns.
        assertEquals("TW", ViewUtils.getLocale().getCountry());

        String system = app.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
        // An empty tag falls back to the system locale, both in the wrapped context and in
        // getLocale.
        assertEquals(system, ViewUtils.wrapLocale(app, "").getResources().getConfiguration().getLocales().get(0).toLanguageTag());
        assertEquals(system, ViewUtils.getLocale().toLanguageTag());
    }

    @Test
    public void focusViewSetsFocusabilityAndTakesFocus() {
        Activity activity = Harness.activity();
        FrameLayout root = Harness.show(activity, new FrameLayout(activity));
        View a = new View(activity), b = new View(activity);
        root.addView(a);
        root.addView(b);
        ViewUtils.focusView(a, true, true);
        assertTrue(a.isFocused());
        // Focusable true but take-focus false makes the view focusable without moving focus to it.
        ViewUtils.focusView(b, true, false);
        assertTrue(b.isFocusable() && !b.isFocused());
        ViewUtils.focusView(b, false, false);
        // False clears both focusable and focusable-in-touch-mode.
        assertFalse(b.isFocusable() || b.isFocusableInTouchMode());
    }
}
