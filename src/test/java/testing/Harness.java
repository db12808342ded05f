package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import app.vod.loader.VodDataManager;
import com.rendara.data.UsrInfo;
import common.EventRegistry;
import listener.RvItemListener;

import static org.junit.Assert.fail;

import org.robolectric.Robolectric;

/**
 * Shared test helpers: a RecyclerView shown in an activity, a listener that logs item events, and
 * a loopback HTTP server that records the request headers it gets.
 */
public final class Harness {
    private Harness() {
    }

    /**
     * A FrameLayout (the adapters' parent) holding rv, shown 1280x720 in a started activity.
     */
    public static <T extends View> T show(Activity activity, T rv) {
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(rv, new FrameLayout.LayoutParams(1280, 720));
        activity.setContentView(parent, new ViewGroup.LayoutParams(1280, 720));
        idle();
        return rv;
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until done, giving background threads time.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Clears what an app start leaves in static fields, as a new process would have it. */
    public static void freshProcess() {
        VodDataManager.instance = null;
        EventRegistry.instance = null;
        UsrInfo usr = UsrInfo.Ins();
        usr.setInfoOK(false);
        usr.setNeedPay(false);
        usr.setNeedPS(false);
    }

    /** Runs the main looper, 100 ms of its clock a step, until done; fails after 30 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** A remote key as the window root takes it: an arrow no view took moves the focus, as the window does. */
    public static void key(View root, int code) {
        boolean handled = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        moveFocusIfUnhandled(root, code, handled);
    }

    /** An arrow no view took moves the focus, as the window does. */
    public static void moveFocusIfUnhandled(View root, int code, boolean handled) {
        int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        View focused = root.findFocus();
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
    }

    public static View item(RecyclerView rv, int position) {
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks, focuses and presses DOWN (down and up) on the item view; returns what log saw.
     */
    public static String events(RecyclerView rv, int position, Log log) {
        View v = item(rv, position);
        v.performClick();
        v.requestFocus();
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        return log.take();
    }

    public static final class Log implements RvItemListener {
        private final StringBuilder sb = new StringBuilder();

        @Override
        public void onItemClick(View view, int position) {
            sb.append("click").append(position).append(' ');
        }

        @Override
        public void onItemSelected(int position) {
            sb.append("focus").append(position).append(' ');
        }

        @Override
        public void onItemKey(int position, int keyCode) {
            sb.append("key").append(position).append(':').append(keyCode).append(' ');
        }

        public String take() {
            String s = sb.toString().trim();
            sb.setLength(0);
            return s;
        }
    }

    /**
     * Serves the given paths (others get 404) on loopback; headers keeps each path's request
     * headers.
     */
    public static final class Server implements AutoCloseable {
        public final HttpServer http;
        public final Map<String, Headers> headers = new ConcurrentHashMap<>();

        public Server(Map<String, byte[]> files) throws Exception {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                headers.put(path, ex.getRequestHeaders());
                byte[] body = files.get(path);
                ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    ex.getResponseBody().write(body);
                }
                ex.close();
            });
            http.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + http.getAddress().getPort() + path;
        }

        public String header(String path, String name) {
            Headers h = headers.get(path);
            return h == null ? null : h.getFirst(name);
        }

        @Override
        public void close() {
            http.stop(0);
        }
    }
}
