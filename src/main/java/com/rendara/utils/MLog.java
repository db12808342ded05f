package com.rendara.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Log wrapper: debug lines are written only while the app is debuggable (known after init),
 * errors always.
 */
public final class MLog {
    private static volatile boolean debug = true;

    private MLog() {
    }

    public static void init(Application app) {
        debug = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
