package utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * The application: gives code that runs before or outside any activity (databases, parsers,
 * adapters) the application context and its resources.
 */
public class AppMain extends Application {

    private static AppMain ins;

    @Override
    public void onCreate() {
        super.onCreate();
        ins = this;
    }

    public static Context ctx() {
        return ins;
    }

    public static Resources res() {
        return ins.getResources();
    }
}
