/*
 * Launches MainActivity against a local VOD server and checks where the login leads. An unpaid
 * account gets the server's message with a recharge button, and the start image stays visible. A
 * paid account reaches home, where the kind list follows the catalogue's sort order and the movie
 * list holds the first kind's movies. Static state is reset before each test, and afterwards the
 * activity is stopped and the database singletons released. Expected names and titles are computed
 * from stubs/vod/catalogue.json.
 */
package com.zalvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.Harness.waitFor;

import android.app.Dialog;
import android.view.View;

import com.android.vod.hd.R;
import com.data.db.cls.DBMgr;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.garnonix.db.GarnoNix;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.dalretix.MainFragment;
import app.dialog.LoginMessageDialog;
import stubs.vod.VodServer;
import testing.Harness;

/** The start: translator init, login against the VOD stand-in, then the login message or the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainActivityTest {
    private static VodServer vod;
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        vod = VodServer.start();
    }

    @Before
    public void freshProcess() {
        Harness.freshProcess();
    }

    @After
    public void stop() {
        // Every test here sets controller, so no null check is needed.
        controller.pause().stop();
        DBMgr.Ins().release();
        GarnoNix.Ins().release();
    }

    @Test
    public void anUnpaidAccountGetsTheServicesMessageAndTheRechargeButton() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // With nothing stored, the login ends unpaid and shows the login message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginMessageDialog);

        LoginMessageDialog dialog = (LoginMessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is the server's text, shown unchanged.
        assertEquals("账号尚未充值，请使用充值卡充值后再登录", dialog.messageText.getText().toString());
        assertEquals(controller.get().getString(R.string.pay_kind), dialog.leftButton.getText().toString());
        assertEquals(View.VISIBLE, dialog.leftButton.getVisibility());
        // The start image stays visible because home is never reached.
        assertEquals(View.VISIBLE, MainActivity.getStartV(controller.get()).getVisibility());
    }

    @Test
    public void aPaidAccountSeesTheKindsAndTheFirstKindsMovies() throws Exception {
        // commit stores the account synchronously, before setup runs onCreate.
        RuntimeEnvironment.getApplication().getSharedPreferences("conf", 0).edit()
                .putString("usr_id", "80001").putString("usr_ps", "80001234").commit();
        vod.setPaid("80001");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        MainFragment home = MainActivity.getMainKindFragment(activity);
        // Waits for the first page of movies and the start image to be hidden, both of which
        // follow the asynchronous login.
        waitFor(() -> home.movieAdapter.itemCount > 0
                && MainActivity.getStartV(activity).getVisibility() == View.GONE);

        JsonObject cat = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/vod/catalogue.json")), "UTF-8")).getAsJsonObject();
        List<JsonObject> tags = new ArrayList<>();
        for (JsonElement t : cat.getAsJsonArray("tags")) tags.add(t.getAsJsonObject());
        // Sorts the kinds by ascending "sort". The left list must follow that order index by
        // index.
        tags.sort((a, b) -> a.get("sort").getAsInt() - b.get("sort").getAsInt());
        for (int i = 0; i < tags.size(); i++) {
            assertEquals(tags.get(i).get("name").getAsString(), home.kindLeftAdapter.kinds.get(i).getName());
        }
        // The first kind after sorting is the one whose movies home shows first.
        int firstTag = tags.get(0).get("id").getAsInt();
        // The first page: up to 80 of the kind's movies, in the service's order.
        Set<String> expected = new HashSet<>();
        // Collects titles of movies tagged with that kind, in file order, until 80 are held. The
        // comparison is by set, so order and repeated titles are not checked.
        for (JsonElement m : cat.getAsJsonArray("movies")) {
            for (JsonElement t : m.getAsJsonObject().getAsJsonArray("tags")) {
                if (t.getAsInt() == firstTag && expected.size() < 80) expected.add(m.getAsJsonObject().get("title").getAsString());
            }
        }
        Set<String> shown = new HashSet<>();
        for (Object m : home.movieAdapter.movies) shown.add(((VODMovie) m).getTitle());
        assertEquals(expected, shown);
        Dialog last = ShadowDialog.getLatestDialog();
        // A paid login leaves no login message as the latest dialog.
        assertTrue(!(last instanceof LoginMessageDialog));
    }
}
