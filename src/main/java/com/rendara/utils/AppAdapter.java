package com.rendara.utils;

import android.content.Context;
import android.content.SharedPreferences;

import utils.AppMain;

/**
 * The app's settings store (shared preferences "app"); values are written at once, so a restart
 * that follows reads them.
 */
public final class AppAdapter {
    private static final AppAdapter instance = new AppAdapter();

    public static AppAdapter getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        return AppMain.ctx().getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    /** "" when unset. */
    public String getStr(String key) {
        return sp().getString(key, "");
    }

    public void saveStr(String key, String value) {
        sp().edit().putString(key, value).commit();
    }

    /** -1 when unset. */
    public int getInt(String key) {
        return sp().getInt(key, -1);
    }

    public void saveInt(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    /** 0 when unset. */
    public long getLong(String key) {
        return sp().getLong(key, 0L);
    }

    public void saveLong(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }
}
