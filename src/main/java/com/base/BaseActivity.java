/*
 * Base activity that wraps its context with a locale taken from a language setting, adjusts
 * resource density on every getResources call, and follows connectivity broadcasts through a
 * nested receiver. The receiver is created in onCreate, registered in onStart and unregistered in
 * onStop. onStop and onDestroy lead into execStop and execDestroy, whose flags make onStopped run
 * once per stop and onDestroyed once per instance. Subclasses react by overriding
 * onNetworkChanged, onStopped and onDestroyed.
 */
package com.base;

import display.DisplayUtils;

import common.EventRegistry;
import helper.ViewUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.vod.hd.R;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import utils.AppMain;

public class BaseActivity extends FragmentActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Created in onCreate and reused for each start and stop cycle; execDestroy cuts its link to
     * this activity and drops the reference.
     */
    private ConnectivityReceiver mReceiver;
    /**
     * Set by execDestroy and never cleared, so the destroy hook runs at most once.
     */
    protected boolean execDestroyed;
    /**
     * Cleared in onStart and set in execStop, so each registerReceiver is paired with one
     * unregisterReceiver.
     */
    protected boolean execStoped;
    protected boolean actRestarted = false;

    public static String getTag() {
        return TAG;
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        MLog.d(TAG, "attachBaseContext");
        // The app_language string is passed through AppAdapter, and the result goes to
        // ViewUtils.wrapLocale together with the incoming context before the base context is
        // attached.
        String str = AppAdapter.getInstance().getStr(AppMain.res().getString(R.string.app_language));
        super.attachBaseContext(ViewUtils.wrapLocale(newBase, str));
    }

    /**
     * A fragment is added to EventRegistry only on its first appearance, and the depth grows
     * only then. A null fragment skips the registry, and the transaction still runs.
     */
    public void changeFragment(BaseFragment fragment) {
        EventRegistry evReg = EventRegistry.getInstance();
        if (fragment != null) {
            if (!evReg.stack.contains(fragment)) {
                evReg.stack.add(fragment);
                evReg.depth += 1;
            }
        }

        // The replace goes on the back stack with no name, so Back undoes it; the EventRegistry
        // stack and depth are not reduced here.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment)
                .addToBackStack(null).commit();
    }

    public final void execDestroy() {
        if (this.execDestroyed)
            return;
        this.execDestroyed = true;
        if (this.mReceiver != null) {
            // With the back reference cleared, onReceive returns early for any broadcast that
            // still arrives after destruction.
            this.mReceiver.activity = null;
            this.mReceiver = null;
        }
        this.onDestroyed();
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources == null) {
            throw new NullPointerException("Argument 'resources' of type Resources (#0 out of 3, zero-based) is marked by @androidx.annotation.NonNull but got null for it");
        }

        // The value passed is one tenth of the screen height in pixels, for example 1080 gives
        // 108.0, and it is recomputed on every call.
        DisplayUtils.adjustDensity(
                resources,
                resources.getDisplayMetrics().heightPixels * 72.0f / 720);
        return resources;
    }

    public void onDestroyed() {
    }

    public void onStopped() {
    }

    public boolean isActRestarted() {
        return this.actRestarted;
    }

    public final void execStop() {
        if (this.execStoped)
            return;
        this.execStoped = true;
        // Reached only while execStoped was false, so the receiver registered in onStart is
        // unregistered once per cycle.
        this.unregisterReceiver(this.mReceiver);
        this.onStopped();
    }

    public void onNetworkChanged() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver must exist before onStart registers it.
        mReceiver = new ConnectivityReceiver(this);
        actRestarted = false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.execDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-arms execStop for the stop that follows this start.
        this.execStoped = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        this.registerReceiver(this.mReceiver, filter);
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.execStop();
    }

    public void setActRestarted(boolean actRestarted) {
        this.actRestarted = actRestarted;
    }

    public static final class ConnectivityReceiver extends BroadcastReceiver {
        public BaseActivity activity;

        public ConnectivityReceiver(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (this.activity == null) {
                return;
            }

            String action = intent.getAction();
            MLog.d(TAG, "action = " + action);
            // LOCALE_CHANGED is registered too but is only logged here; only the connectivity
            // action reaches onNetworkChanged.
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                Utils.isNetAvailable(context);
                this.activity.onNetworkChanged();
            }
        }
    }
}
