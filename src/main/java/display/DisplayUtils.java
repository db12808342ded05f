package display;

import android.content.Context;
import android.content.res.Resources;

import utils.AppMain;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Sets the x density that pt sizes use, here and in the application's resources. */
    public static void adjustDensity(Resources resources, float xdpi) {
        resources.getDisplayMetrics().xdpi = xdpi;
        AppMain.res().getDisplayMetrics().xdpi = xdpi;
    }
}
