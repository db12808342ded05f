/*
 * Runs the app's calls to the VOD service and hands each result to the registered
 * OnSimpleActListener objects. Network work goes through submitTask on a shared cached thread
 * pool. Every result is posted to the main looper by notifyListeners, which iterates a snapshot of
 * actListeners. login first fetches conf from netConfig.innerHost, which fills HostUtil's data
 * hosts, then logs in on a data host and stores the token that fetchData and getHeaders use. Data
 * requests pass through postData, which retries once on the next host, and post, which stamps the
 * app identity from netConfig into each body, while the account id and password live in the
 * SharedPreferences file named by confManager and are mirrored in UsrInfo.
 */
package base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.vod.hd.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.data.REGCls;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.zalvetor.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import androidx.collection.ArrayMap;
import okhttp3.ResponseBody;
import utils.AppMain;

/**
 * The client of the VOD service: the shared task executor, the device account and its login
 * (conf, then login on a data host), the data requests, recharge cards and the update download.
 * Results reach the registered act listeners on the main thread.
 */
public class ActListenerRegistry {
    private static final String TAG = "ActListenerRegistry";

    /**
     * A cached pool creates threads as tasks arrive and reuses idle ones, so a login, a card
     * request and other submitted tasks can run at the same time.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Guarded by this object's monitor: addActListener, delActListener and the snapshot in
     * notifyListeners all lock it.
     */
    public List<OnSimpleActListener> actListeners = new ArrayList<>();
    /** The image urls of the last conf (start image, background). */
    public List<String> cachedItems = new ArrayList<>();
    public boolean inited;
    /**
     * post reads appID, appKey and devType from here for every request, and login reads innerHost.
     */
    public final NetConfig netConfig = new NetConfig();
    /**
     * confName picks the SharedPreferences file conf() opens, so changing it makes loadData and
     * login read and write the account in a different file.
     */
    public final ConfManager confManager = new ConfManager();
    public final Module module = new Module();
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacks();
    /**
     * registerCard keeps the latest task and its Future so that a new card request can cancel the
     * one before it.
     */
    public CardRegisterTask registerTask;
    public Future<?> registerFuture;
    /**
     * Set only by a login answer with code 0. It is volatile because it is written on a pool
     * thread and read by fetchData and getHeaders on other threads.
     */
    private volatile String token;

    /** The service's address and the app's identity in its requests. */
    public static final class NetConfig {
        /**
         * The full url of the conf request; login posts to it as is, with no path added.
         */
        public String innerHost;
        public int devType;
        public String appID;
        public String appKey;
        public String provider;
        public String contentTag;
        public boolean showTips;

        public void setInnerHost(String innerHost) {
            this.innerHost = innerHost;
        }

        public void setDevType(int devType) {
            this.devType = devType;
        }

        public void setAppID(String appID) {
            this.appID = appID;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public void setContentTag(String contentTag) {
            this.contentTag = contentTag;
        }

        public void setShowTips(boolean showTips) {
            this.showTips = showTips;
        }
    }

    /** The preferences file that keeps the device's account. */
    public static final class ConfManager {
        public String confName = "conf";

        public void setConfName(String confName) {
            this.confName = confName;
        }
    }

    /** The application the client works for. */
    public static final class Module {
        public Application app;

        public void init(Application app) {
            this.app = app;
        }
    }

    /** Registered once by MainActivity; the client needs no activity event itself. */
    public static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * The Future lets a caller cancel the task. An exception thrown by the task is held in the
     * Future rather than reaching the pool thread.
     */
    public Future<?> submitTask(Runnable task) {
        return executor.submit(task);
    }

    public synchronized void addActListener(OnSimpleActListener listener) {
        // Recreates the list if the public field was set to null.
        if (actListeners == null) actListeners = new ArrayList<>();
        // Null listeners and ones already registered, compared by equals, are ignored, so a
        // listener is called once per event.
        if (listener != null && !actListeners.contains(listener)) actListeners.add(listener);
    }

    public synchronized void delActListener(OnSimpleActListener listener) {
        // Removing a listener that was never added changes nothing.
        if (actListeners != null) actListeners.remove(listener);
    }

    /** Calls event on every listener, on the main thread. */
    private void notifyListeners(final ListenerCall event) {
        // The event runs later on the main thread, after this method returns, even when it is
        // called from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<OnSimpleActListener> listeners;
                synchronized (ActListenerRegistry.this) {
                    if (actListeners == null) return;
                    // The copy is made under the lock so a listener that adds or removes listeners
                    // during dispatch does not disturb the loop. A listener added after the copy
                    // misses this event.
                    listeners = new ArrayList<>(actListeners);
                }
                for (OnSimpleActListener l : listeners) event.call(l);
            }
        });
    }

    private interface ListenerCall {
        void call(OnSimpleActListener l);
    }

    private SharedPreferences conf() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return AppMain.ctx().getSharedPreferences(confManager.confName, Context.MODE_PRIVATE);
    }

    /**
     * Loads the device's account into UsrInfo. A device without one gets a new id and password
     * when create is set.
     */
    public void loadData(boolean create) {
        UsrInfo usr = UsrInfo.Ins();
        SharedPreferences sp = conf();
        // Missing keys read as empty strings. With create false, those empty strings are what
        // UsrInfo gets.
        String id = sp.getString("usr_id", ""), ps = sp.getString("usr_ps", "");
        // If either part is missing, both are replaced, so a half-stored account gets a fresh
        // pair.
        if (create && (id.isEmpty() || ps.isEmpty())) {
            id = Utils.genDiffNum(5);
            ps = Utils.genDiffNum(8);
            // commit writes synchronously, so the new account is on disk before UsrInfo is set.
            sp.edit().putString("usr_id", id).putString("usr_ps", ps).commit();
        }
        usr.setUsrID(id);
        usr.setUsrPS(ps);
    }

    /**
     * Logs in on a worker thread: conf (data hosts, images, notice), then login; listeners get
     * onImg, onAct and, with a token, onToken. changed stores the account UsrInfo holds now.
     */
    public void login(final Context context, boolean changed) {
        final UsrInfo usr = UsrInfo.Ins();
        // UsrInfo already holds the new id and password. They are saved before the request so that
        // a later loadData returns them.
        if (changed) {
            conf().edit().putString("usr_id", usr.getUsrID()).putString("usr_ps", usr.getUsrPS()).commit();
        }
        submitTask(new Runnable() {
            @Override
            public void run() {
                // The conf request goes straight to innerHost rather than through postData, so it
                // gets no second try. Its body holds only app_id, app_key and dev_type, added by
                // post.
                JsonObject conf = post(netConfig.innerHost, new JsonObject());
                // No answer reports net_err. An answer with a nonzero or missing code (read as -1)
                // reports the service's msg instead.
                if (conf == null || code(conf) != 0) {
                    loginDone(false, conf == null ? context.getString(R.string.net_err) : msg(conf));
                    return;
                }
                JsonObject data = conf.getAsJsonObject("data");
                List<String> hosts = new ArrayList<>(), imgs = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("data_hosts")) hosts.add(e.getAsString());
                for (JsonElement e : data.getAsJsonArray("imgs")) imgs.add(e.getAsString());
                // This must come before the login below, because postData builds its url from
                // HostUtil's current data host.
                HostUtil.Ins().setDataHosts(hosts);
                // The field is replaced by a new list rather than changed in place, so a reader
                // holding the old list never sees it change.
                cachedItems = imgs;
                final List<String> urls = imgs;
                notifyListeners(new ListenerCall() {
                    public void call(OnSimpleActListener l) {
                        l.onImg(urls);
                    }
                });
                JsonObject notice = data.getAsJsonObject("notice");
                // The notice is optional. When present, its text and duration are saved under keys
                // taken from string resources.
                if (notice != null) {
                    AppAdapter.getInstance().saveStr(context.getString(R.string.notice_text), notice.get("text").getAsString());
                    AppAdapter.getInstance().saveLong(context.getString(R.string.notice_duration), notice.get("duration").getAsLong());
                }
                JsonObject body = new JsonObject();
                body.addProperty("user_id", usr.getUsrID());
                body.addProperty("password", usr.getUsrPS());
                JsonObject res = postData("/api/login", body);
                // res is null only when both data-host attempts in postData gave no answer.
                if (res == null) {
                    loginDone(false, context.getString(R.string.net_err));
                    return;
                }
                int code = code(res);
                // Code 2 sets needPS and code 3 sets needPay. Any other code clears both, so each
                // login answer refreshes the two flags.
                usr.setNeedPS(code == 2);
                usr.setNeedPay(code == 3);
                // Only code 0 replaces the token; on any other code the previous token stays.
                if (code == 0) token = res.getAsJsonObject("data").get("token").getAsString();
                loginDone(code == 0, msg(res));
            }
        });
    }

    private void loginDone(final boolean ok, final String msg) {
        MLog.d(TAG, "login " + ok + " " + msg);
        // infoOK is set before the post, so a listener checking it inside onAct already sees this
        // result.
        UsrInfo.Ins().setInfoOK(ok);
        notifyListeners(new ListenerCall() {
            public void call(OnSimpleActListener l) {
                l.onAct(ok, msg);
                // On success each listener gets onToken right after its own onAct.
                if (ok) l.onToken();
            }
        });
    }

    /** A data request for the caller to fill. */
    public REGCls buildRegCls() {
        return new REGCls();
    }

    /** The answer to a data request, or null when the service could not give one. */
    public String fetchData(REGCls cls) {
        JsonObject body = new JsonObject();
        // Before any successful login, token is null, which Gson's addProperty writes as JSON
        // null.
        body.addProperty("token", token);
        // The request's params are turned into JSON by Gson reflection and sent as the params
        // member.
        body.add("params", new Gson().toJsonTree(cls.getParams()));
        JsonObject res = postData("/api/data", body);
        // On code 0 the whole answer, code and msg included, is returned as JSON text. Any other
        // code, or no answer, gives null.
        return res != null && code(res) == 0 ? res.toString() : null;
    }

    /** The headers requests for the service's media carry; null before a login. */
    public ArrayMap<String, String> getHeaders(Context context, boolean force) {
        // The result holds only the token header, whatever context and force are, and each call
        // builds a new map.
        if (token == null) return null;
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("token", token);
        return headers;
    }

    /** Sends a recharge card; listeners get onPay. */
    public void registerCard(MainActivity activity, String id, String ps) {
        // Cancelling clears the old task's owner and context, so it stops at its null check if it
        // has not reached it yet. A task already past that check still sends its card and posts
        // onPay.
        if (registerTask != null) {
            registerTask.cancel();
            registerTask = null;
        }
        if (registerFuture != null) {
            // cancel(true) keeps a queued task from starting and interrupts its thread if it is
            // running.
            registerFuture.cancel(true);
            registerFuture = null;
        }
        registerTask = new CardRegisterTask(this, activity, id, ps);
        registerFuture = submitTask(registerTask);
    }

    public static final class CardRegisterTask implements Runnable {
        /**
         * Not final, so cancel can clear them.
         */
        public ActListenerRegistry owner;
        public Context context;
        public final String id;
        public final String ps;

        public CardRegisterTask(ActListenerRegistry owner, MainActivity activity, String id, String ps) {
            this.owner = owner;
            this.context = activity;
            this.id = id;
            this.ps = ps;
        }

        public void cancel() {
            owner = null;
            context = null;
        }

        @Override
        public void run() {
            // The fields are copied to locals so that a cancel from another thread after the null
            // check cannot leave them null halfway through the run.
            ActListenerRegistry registry = owner;
            Context ctx = context;
            if (registry == null || ctx == null) return;
            UsrInfo usr = UsrInfo.Ins();
            JsonObject body = new JsonObject();
            body.addProperty("user_id", usr.getUsrID());
            body.addProperty("password", usr.getUsrPS());
            body.addProperty("card_id", id);
            body.addProperty("card_password", ps);
            JsonObject res = registry.postData("/api/card", body);
            // Success requires code 0. The message is net_err when there was no answer, otherwise
            // the service's msg, or empty when it has none.
            final boolean ok = res != null && code(res) == 0;
            final String msg = res == null ? ctx.getString(R.string.net_err) : msg(res);
            registry.notifyListeners(new ListenerCall() {
                public void call(OnSimpleActListener l) {
                    l.onPay(ok, msg);
                }
            });
        }
    }

    /**
     * Downloads the update the check found (none when its url is null) into the cache; listeners
     * get onUpdate with the file and the update's notes.
     */
    public void showUpdateDialog(Context context, UpdateApp app) {
        // A null update or an empty url does nothing.
        if (app == null || TextUtils.isEmpty(app.getUrl())) return;
        // A url starting with http, which covers https, is used as is. Any other is appended to
        // the current data host as a path, with no separator added.
        String url = app.getUrl().startsWith("http") ? app.getUrl() : HostUtil.Ins().getCurDataHost() + app.getUrl();
        File dir = new File(context.getCacheDir(), "apk");
        // The file is named after the package in cache/apk, so a later download of the same
        // package overwrites it.
        final File file = new File(dir, app.getPackageName() + ".apk");
        // The request and the copy below run on the thread that calls this method; nothing here
        // goes to the executor.
        ResponseBody body = OKHttpUtils.getIns().getUrlBoby(url);
        // No body, or no usable apk directory, ends the method without notifying listeners.
        if (body == null || !(dir.isDirectory() || dir.mkdirs())) return;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (Exception e) {
            MLog.e(TAG, "update download " + e);
            return;
        } finally {
            // The finally block runs before the early return above, so the response body is
            // released on both paths.
            body.close();
        }
        notifyListeners(new ListenerCall() {
            public void call(OnSimpleActListener l) {
                l.onUpdate(file, app.getTips());
            }
        });
    }

    /** A request to a data host; on no answer the next host is tried once. */
    private JsonObject postData(String path, JsonObject body) {
        // Two tries. Each failure moves HostUtil to the next data host, so after two failures it
        // has moved twice and later requests start from there.
        for (int i = 0; i < 2; i++) {
            JsonObject res = post(HostUtil.Ins().getCurDataHost() + path, body);
            if (res != null) return res;
            HostUtil.Ins().switchNextDataHost();
        }
        return null;
    }

    private JsonObject post(String url, JsonObject body) {
        // The identity fields are added to the caller's body. addProperty replaces a member of the
        // same name, so a retry with the same body sends the same fields.
        body.addProperty("app_id", netConfig.appID);
        body.addProperty("app_key", netConfig.appKey);
        body.addProperty("dev_type", netConfig.devType);
        try {
            String r = OKHttpUtils.getIns().getJsonUrlStr(url, body.toString());
            // A null string from OKHttpUtils means no answer. Text that is not a JSON object
            // throws and is caught below.
            return r == null ? null : JsonParser.parseString(r).getAsJsonObject();
        } catch (RuntimeException e) {
            MLog.e(TAG, url + " " + e);
            return null;
        }
    }

    private static int code(JsonObject res) {
        // -1 stands for an answer without a code, and no caller treats -1 as success.
        return res.has("code") ? res.get("code").getAsInt() : -1;
    }

    private static String msg(JsonObject res) {
        // An answer without msg gives an empty message.
        return res.has("msg") ? res.get("msg").getAsString() : "";
    }
}
