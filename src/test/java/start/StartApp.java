/*
 * Runs the app as a scripted session. main starts the servers, passes the key names on through a
 * system property, runs the single test with JUnitCore and exits 0 or 1. The test launches
 * MainActivity and settles it, then sends each named key to the topmost window that can take focus
 * and settles again. After the start and after each key it draws every shown window into one PNG
 * and prints their texts and the focused view. The windows come from WindowManagerGlobal's private
 * view list, read by reflection.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvetor.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.vod.loader.VodDataManager;
import standin.StandIns;
import testing.Harness;
import stubs.vod.VodServer;
import translate.TranslateServer;

/**
 * The start (README): launches MainActivity under Robolectric with the stand-ins running, then
 * plays the remote-control keys named on the command line (DPAD_DOWN, DPAD_CENTER, BACK, MENU ...).
 * After the start and after each key it prints the visible texts and the focused view and writes
 * target/start/step-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) throws Exception {
        // The keys travel as a property because JUnitCore runs the test in this JVM with no
        // arguments. For example, DPAD_DOWN BACK becomes "DPAD_DOWN,BACK".
        System.setProperty("start.keys", String.join(",", args));
        StandIns.start();
        VodServer.start();
        TranslateServer translate = new TranslateServer("stubs/translate.json").start("target/stubs");
        // The failure traces are printed, and the exit status is 0 only if the run succeeded.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        translate.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File dir = new File("target/start");
        dir.mkdirs();
        settle(activity);
        report(0, "start", dir);
        String[] keys = System.getProperty("start.keys", "").split(",");
        int step = 0;
        for (String key : keys) {
            // With no arguments, the split gives a single empty name, which is skipped.
            if (key.isEmpty()) continue;
            // "DPAD_DOWN" becomes KEYCODE_DPAD_DOWN. A name the platform does not know yields
            // KEYCODE_UNKNOWN.
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
            // The topmost focusable window gets the key, so an open dialog takes it before the
            // activity.
            View target = focusedRoot();
            // A key leaves touch mode, and while nothing has focus the first focusable view takes it.
            View current = target.findFocus();
            (current != null ? current : target).requestFocusFromTouch();
            // Dispatches down and up, then moves the focus for an arrow that no view handled.
            Harness.key(target, code);
            settle(activity);
            // Only non-empty keys count, so steps run from 1, with 0 being the start.
            report(++step, key, dir);
        }
    }

    /** Runs the main looper until the app's tasks are done and its messages handled. */
    private static void settle(MainActivity activity) throws InterruptedException {
        // The cast allows getActiveCount, which tells when background loads are running.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) VodDataManager.getInstance().executor;
        long end = System.currentTimeMillis() + 20000;
        // Ends after at least 30 rounds that include 5 quiet ones in a row, or after 20 s. Each
        // round advances the looper clock 100 ms and sleeps 30 ms of real time for background
        // threads. A busy executor or pending messages reset quiet to 0.
        for (int quiet = 0, n = 0; (quiet < 5 || n < 30) && System.currentTimeMillis() < end; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            quiet = executor.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** The windows on screen, bottom to top: the activity, then dialogs and popups. */
    @SuppressWarnings("unchecked")
    private static List<View> roots() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> shown = new ArrayList<>();
        // Windows are kept in the order they were added, so dialogs and popups follow the activity
        // window. Only shown windows are kept.
        for (View v : (List<View>) views.get(instance)) {
            if (v.isShown()) shown.add(v);
        }
        return shown;
    }

    private static View focusedRoot() throws Exception {
        List<View> roots = roots();
        // Searches from the top down, skipping windows flagged FLAG_NOT_FOCUSABLE. A root without
        // window layout params counts as focusable. If none qualifies, it falls back to the bottom
        // window.
        for (int i = roots.size() - 1; i >= 0; i--) {
            ViewGroup.LayoutParams lp = roots.get(i).getLayoutParams();
            if (!(lp instanceof WindowManager.LayoutParams)
                    || (((WindowManager.LayoutParams) lp).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return roots.get(i);
            }
        }
        return roots.get(0);
    }

    private static void report(int step, String key, File dir) throws Exception {
        List<View> roots = roots();
        // The bottom window, the activity, sets the bitmap size. Windows are drawn bottom to top,
        // so upper ones cover lower ones.
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Areas no window draws over stay black.
        canvas.drawColor(Color.BLACK);
        List<String> texts = new ArrayList<>();
        for (View root : roots) {
            int[] at = place(root, base);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
            collectTexts(root, texts);
        }
        File png = new File(dir, "step-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Focus is read from the same window that keys go to.
        View focused = focusedRoot().findFocus();
        System.out.println("== step " + step + " (" + key + ") -> " + png);
        System.out.println("texts: " + texts);
        System.out.println("focus: " + describe(focused));
    }

    /** Where a window sits: its gravity and offsets within the screen, as the window manager places it. */
    private static int[] place(View root, View base) {
        ViewGroup.LayoutParams p = root.getLayoutParams();
        if (root == base || !(p instanceof WindowManager.LayoutParams)) return new int[2];
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) p;
        // A window with no gravity is treated as centred.
        int g = lp.gravity == 0 ? Gravity.CENTER : lp.gravity;
        int freeX = base.getWidth() - root.getWidth(), freeY = base.getHeight() - root.getHeight();
        int h = g & Gravity.HORIZONTAL_GRAVITY_MASK, v = g & Gravity.VERTICAL_GRAVITY_MASK;
        // For example, on a 1280-wide base, an 800-wide centred window with x 0 sits at 240. RIGHT
        // gravity measures lp.x from the right edge.
        int x = h == Gravity.CENTER_HORIZONTAL ? freeX / 2 + lp.x : h == Gravity.RIGHT ? freeX - lp.x : lp.x;
        int y = v == Gravity.CENTER_VERTICAL ? freeY / 2 + lp.y : v == Gravity.BOTTOM ? freeY - lp.y : lp.y;
        return new int[]{x, y};
    }

    private static void collectTexts(View v, List<String> texts) {
        // Hidden subtrees are skipped, so only visible texts are listed.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    private static String describe(View v) {
        if (v == null) return "none";
        // Uses the resource entry name of the id, or nothing when the view has no id.
        String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        return v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text;
    }
}
