package display;

import android.content.Context;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
