/*
 * Static helpers for posting to and clearing a Handler's queue, plus a random digit string, a
 * connectivity check and an APK install intent. The shorter send overloads pass a delay of 0 to
 * the delayed ones, so immediate and delayed sends share one body.
 */
package com.rendara.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import java.io.File;
import java.security.SecureRandom;

/**
 * Message helpers: each does nothing when the handler is null.
 */
public final class Utils {
    private Utils() {
    }

    public static void sendMsg(Handler handler, int what) {
        // A delay of 0 still goes through the queue: the message runs after whatever the handler's
        // thread is doing now.
        sendMsg(handler, what, 0L);
    }

    public static void sendMsg(Handler handler, int what, long delay) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    public static void sendMsg(Handler handler, Bundle data, int what) {
        sendMsg(handler, data, what, 0L);
    }

    public static void sendMsg(Handler handler, Bundle data, int what, long delay) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.setData(data);
            handler.sendMessageDelayed(msg, delay);
        }
    }

    public static void sendMsg(Handler handler, Object obj, int what) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }

    public static void removeMsg(Handler handler, int what) {
        if (handler != null) {
            // Drops every pending message with this what, whatever its delay; a message already
            // being handled is not affected.
            handler.removeMessages(what);
        }
    }

    public static void sendMsgArg12(Handler handler, int arg1, int arg2, int what, long delay) {
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2), delay);
        }
    }

    /** n random decimal digits, e.g. a new account id or password. */
    public static String genDiffNum(int n) {
        // Each digit is 0 to 9 on its own, so leading zeros stay: n of 4 may give "0371". An n of
        // 0 gives an empty string, and a negative n throws when the builder is sized.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Hands the APK to the system installer through the app's FileProvider. */
    public static void installAPKF(Context context, String authority, File apk) {
        Uri uri = FileProvider.getUriForFile(context, authority, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK is needed when context
        // is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
