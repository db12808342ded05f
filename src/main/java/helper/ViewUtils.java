package helper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.os.ConfigurationCompat;

import com.android.vod.hd.R;
import com.rendara.utils.AppAdapter;

import java.util.Locale;

/**
 * View and app-setting helpers shared by the screens and the data tasks.
 */
public final class ViewUtils {
    /**
     * The locale wrapLocale last applied; null until then.
     */
    private static Locale locale;

    private ViewUtils() {
    }

    /**
     * Makes the view focusable (also in touch mode) or not, and with requestFocus gives it focus.
     */
    public static void focusView(View view, boolean focusable, boolean requestFocus) {
        view.setFocusable(focusable);
        view.setFocusableInTouchMode(focusable);
        if (requestFocus) {
            view.requestFocus();
        }
    }

    public static void setFocus(View view, boolean focusable, boolean requestFocus) {
        focusView(view, focusable, requestFocus);
    }

    public static void setViewState(View view, boolean focusable, boolean requestFocus) {
        focusView(view, focusable, requestFocus);
    }

    public static void setFocusState(View view, boolean focusable, boolean requestFocus) {
        focusView(view, focusable, requestFocus);
    }

    public static void requestFocus(View view, boolean focusable, boolean requestFocus) {
        focusView(view, focusable, requestFocus);
    }

    /**
     * A short toast at gravity and offsets, its text textSize pixels high.
     */
    public static void showToast(Context context, String text, int gravity, int xOffset, int yOffset, int textSize) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC000000);
        view.setPadding(textSize / 2, textSize / 4, textSize / 2, textSize / 4);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    /**
     * Seconds as "HH:MM:SS", or "MM:SS" under an hour.
     */
    public static String formatTime(int seconds) {
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * A context in the language of tag (e.g. "zh-TW"); an empty or null tag keeps the system
     * language.
     */
    public static Context wrapLocale(Context base, String tag) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        locale = tag == null || tag.isEmpty() ? config.getLocales().get(0) : Locale.forLanguageTag(tag);
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }

    public static Locale getLocale() {
        return locale;
    }

    /**
     * Stores the app language tag ("" for the system's) where BaseActivity reads it.
     */
    public static void saveLanguage(Context context, String tag) {
        AppAdapter.getInstance().saveStr(context.getString(R.string.app_language), tag);
    }

    /**
     * The translation target: the language of the context's locale (which carries the app's
     * language setting), with the region for Chinese, e.g. "en", "zh-CN", "zh-TW".
     */
    public static String getDstLang(Context context) {
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        String lang = locale.getLanguage();
        return "zh".equals(lang) && !locale.getCountry().isEmpty() ? lang + "-" + locale.getCountry() : lang;
    }

    /** Readies the calling worker thread for handler use. */
    public static void init() {
        prepare();
    }

    /** Gives the calling thread a Looper once; later calls on the same thread do nothing. */
    public static void prepare() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }
}
