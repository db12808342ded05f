package helper;

import android.content.Context;
import android.os.Looper;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

/**
 * View and app-setting helpers shared by the screens and the data tasks.
 */
public final class ViewUtils {
    private ViewUtils() {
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
