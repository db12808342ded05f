package com.rendara.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Message helpers: each does nothing when the handler is null.
 */
public final class Utils {
    private Utils() {
    }

    public static void sendMsg(Handler handler, int what) {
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
            handler.removeMessages(what);
        }
    }
}
