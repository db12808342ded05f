package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.data.db.cls.DBMgr;
import com.datas.VODMovie;
import com.example.MkcpPlayer.network.ProxyRuntime;
import com.example.MkcpPlayer.xray.GoManager;
import com.garnonix.db.GarnoNix;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.HostUtil;
import com.zalvetor.MainActivity;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.dalretix.MainFragment;
import stubs.vod.VodServer;

/**
 * MainActivity started fresh with a paid account (set paid here, test code only) on the home
 * screen, and remote-control keys played to it as the window would.
 */
public final class PaidApp implements AutoCloseable {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public PaidApp(String userId) throws Exception {
        Harness.freshProcess();
        RuntimeEnvironment.getApplication().getSharedPreferences("conf", 0).edit()
                .putString("usr_id", userId).putString("usr_ps", userId + "ps").commit();
        VodServer.start().setPaid(userId);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        MainFragment home = MainActivity.getMainKindFragment(activity);
        waitFor(() -> home.movieAdapter != null && home.movieAdapter.itemCount > 0
                && MainActivity.getStartV(activity).getVisibility() == View.GONE);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        Harness.waitFor(done);
    }

    /** Runs the main looper's clock forward. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Presses a key (down and up) on the focused view; an arrow nothing took moves the focus.
     * A key leaves touch mode first.
     */
    public boolean key(int code) {
        View root = activity.getWindow().getDecorView();
        View current = root.findFocus();
        (current != null ? current : root).requestFocusFromTouch();
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Harness.moveFocusIfUnhandled(root, code, handled);
        idle(100);
        return handled;
    }

    /** The movies of the service's catalogue as the list parser makes them. */
    public static List<VODMovie> catalogue() throws Exception {
        JsonObject cat = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/vod/catalogue.json")), "UTF-8")).getAsJsonObject();
        List<VODMovie> movies = new ArrayList<>();
        for (JsonElement e : cat.getAsJsonArray("movies")) {
            JsonObject m = e.getAsJsonObject();
            VODMovie movie = new VODMovie();
            movie.setMid(m.get("id").getAsInt());
            movie.setUuid(m.get("uuid").getAsString());
            movie.setTitle(m.get("title").getAsString());
            movie.setYear(m.get("year").getAsString());
            movie.setDirector(m.get("director").getAsString());
            movie.setActor(m.get("actor").getAsString());
            movie.setContent(m.get("content").getAsString());
            movie.setImg(HostUtil.Ins().getCurDataHost() + "/static/poster/" + movie.getUuid() + ".png");
            movies.add(movie);
        }
        return movies;
    }

    public static VODMovie movie(String uuid) throws Exception {
        for (VODMovie m : catalogue()) {
            if (m.getUuid().equals(uuid)) return m;
        }
        throw new IllegalArgumentException(uuid);
    }

    /** Ends the app as its process would: the proxy the detail page started stops, the route is forgotten. */
    @Override
    public void close() throws Exception {
        controller.pause().stop();
        DBMgr.Ins().release();
        GarnoNix.Ins().release();
        forgetRoute();
    }

    /** The proxy a detail page started stops and the route is forgotten, as when the process ends. */
    public static void forgetRoute() throws Exception {
        synchronized (ProxyRuntime.class) {
            for (String name : new String[]{"goManager", "preparedRouteType"}) {
                Field field = ProxyRuntime.class.getDeclaredField(name);
                field.setAccessible(true);
                if (field.get(null) instanceof GoManager) ((GoManager) field.get(null)).stop();
                field.set(null, null);
            }
        }
    }
}
