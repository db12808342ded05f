/*
 * Drives MainActivity under Robolectric against a local VOD server, checking what follows a login:
 * the login message and its buttons, password change, card payment, log details, the update
 * prompt, the start images, the back key, a language change and the connectivity receiver. It also
 * tests the update parser directly. Before each test, Harness.freshProcess clears static app
 * state. A test may store an account in the "conf" preferences before building the activity, and
 * stop pauses and stops the activity and releases both database singletons. Dialogs are followed
 * with next, so each step passes the dialog it just left and waits for a newer one. Exits are
 * caught by ExitTrap, which returns the status given to System.exit, or null if none.
 */
package com.zalvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Harness.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vod.hd.R;
import com.base.BaseActivity;
import com.data.db.cls.DBMgr;
import com.garnonix.db.GarnoNix;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.Utils;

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
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.dalretix.MainFragment;
import app.dalretix.SearchFragment;
import app.dialog.CardRegisterDialog;
import app.dialog.ChangePsDialog;
import app.dialog.LogDetailsDialog;
import app.dialog.LoginMessageDialog;
import app.dialog.UpdateDescriptionDialog;
import app.vod.parser.AppUpdateParser;
import common.EventRegistry;
import helper.ViewUtils;
import stubs.vod.VodServer;
import testing.ExitTrap;
import testing.Harness;

/** MainActivity's account dialogs, update, start images and leaving, against the VOD stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AccountDialogsTest {
    /**
     * Started once and shared by every test in the class. Accounts marked paid with setPaid stay
     * paid, so the tests that pay each use their own id.
     */
    private static VodServer vod;
    /**
     * Stays null in onlyANewerVersionOfThisPackageIsAnUpdate, which never launches the activity;
     * stop checks for that.
     */
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        vod = VodServer.start();
    }

    @Before
    public void freshProcess() {
        // Clears the singletons and account flags an earlier test's launch left behind, so each
        // launch logs in from scratch.
        Harness.freshProcess();
    }

    @After
    public void stop() {
        // Pause then stop takes the activity down from the resumed state that setup leaves it in.
        if (controller != null) controller.pause().stop();
        // Releases the database singletons so the next test's activity opens them anew.
        DBMgr.Ins().release();
        GarnoNix.Ins().release();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the app; with an id, the device's stored account is that one. */
    private MainActivity start(String id, String ps) {
        // commit writes synchronously, so the id and password are stored before setup runs
        // onCreate. With a null id nothing is written, and these tests then meet the unpaid login
        // message.
        if (id != null) {
            app().getSharedPreferences("conf", 0).edit().putString("usr_id", id).putString("usr_ps", ps).commit();
        }
        // setup drives create, start, resume and visible. The login goes on asynchronously, which
        // is why callers then wait with next.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }


    /** The next dialog of that type shown after the given one. */
    private static <T extends Dialog> T next(Class<T> type, Dialog after) throws InterruptedException {
        // The identity check matters because the latest dialog stays the old one until the app
        // shows another; without it a test would take the dialog it just clicked. isShowing rules
        // out a dialog that was dismissed or not yet shown. waitFor advances the main looper 100
        // ms a step and fails after 30 s.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog() != after
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static String toastText() {
        // Expects a toast to have been shown and its view to be a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void theLoginMessagesRightButtonEndsTheApp() throws Exception {
        start(null, null);
        // With no stored account the login ends unpaid and shows the login message.
        LoginMessageDialog login = next(LoginMessageDialog.class, null);
        // ExitTrap returns -1, the status passed to System.exit by the right button.
        assertEquals(Integer.valueOf(-1), ExitTrap.run(login.rightButton::performClick));
        assertFalse(login.isShowing());
    }

    @Test
    public void aChangedPasswordIsStoredAndLoggedInWith() throws Exception {
        // The service knows the device's id with another password.
        HttpURLConnection c = (HttpURLConnection) new URL("http://data1.vodhost.example/api/login").openConnection();
        // Logs in to the server directly as 70012 with 22222222, before the app starts with
        // 11111111 stored for the same id.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"app_id\":\"YOUR_APP_ID\",\"app_key\":\"YOUR_APP_KEY\",\"dev_type\":16166161,"
                    + "\"user_id\":\"70012\",\"password\":\"22222222\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        MainActivity a = start("70012", "11111111");
        LoginMessageDialog login = next(LoginMessageDialog.class, null);
        // The refusal text comes from the server. The left button offers a change of account
        // because the login needs a new password.
        assertEquals("账号或密码错误", login.messageText.getText().toString());
        assertEquals(a.getString(R.string.change_usr), login.leftButton.getText().toString());
        login.leftButton.performClick();
        ChangePsDialog change = next(ChangePsDialog.class, login);
        // Both fields are left empty on submit.
        change.submitButton.performClick();

        // Empty fields became random digits of the stored lengths, stored for the next start.
        UsrInfo usr = UsrInfo.Ins();
        // The stored 70012 has five digits and 11111111 has eight, so the new id and password must
        // be all digits of exactly those lengths.
        assertTrue(usr.getUsrID().matches("[0-9]{5}") && usr.getUsrPS().matches("[0-9]{8}"));
        SharedPreferences conf = a.getSharedPreferences("conf", 0);
        assertEquals(usr.getUsrID(), conf.getString("usr_id", ""));
        assertEquals(usr.getUsrPS(), conf.getString("usr_ps", ""));
        // The new account logs in: the service takes it, unpaid.
        LoginMessageDialog again = next(LoginMessageDialog.class, change);
        // The left button now offers payment, which shows the new account logged in but has not
        // paid.
        assertEquals(a.getString(R.string.pay_kind), again.leftButton.getText().toString());
    }

    @Test
    public void aRefusedCardShowsTheServicesMessage() throws Exception {
        MainActivity a = start(null, null);
        Dialog last = next(LoginMessageDialog.class, null);
        // Two passes: BUTTON_NEGATIVE (-2), then BUTTON_POSITIVE (-1). The card numbers are
        // therefore "8800-2", then "8800-1".
        for (int which : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            // On the second pass, last is the refused alert. Its negative button has already
            // reopened the card dialog, so no click on a login message is needed.
            if (last instanceof LoginMessageDialog) ((LoginMessageDialog) last).leftButton.performClick();
            CardRegisterDialog card = next(CardRegisterDialog.class, last);
            card.cardIdInput.setText("8800" + which);
            card.cardPsInput.setText("654321");
            card.submitButton.performClick();
            // The paying toast shows on submit, before the server answers.
            assertEquals(a.getString(R.string.paying), toastText());
            AlertDialog refused = next(AlertDialog.class, card);
            // The message is the app's card error string, a newline, then the server's own refusal
            // text.
            assertEquals(a.getString(R.string.card_pay_err) + "\n充值卡无效，请核对卡号和密码",
                    shadowOf(refused).getMessage().toString());
            // "Input again" opens the card dialog again, "cancel" logs in again.
            refused.getButton(which).performClick();
            // Carried into the next pass, so next waits for a dialog newer than this alert.
            last = refused;
        }
        // The positive button led to a new login, which ends in a fresh login message.
        next(LoginMessageDialog.class, last);
    }

    @Test
    public void anAcceptedCardLogsInAgainToTheHomeScreen() throws Exception {
        MainActivity a = start("70020", "70020123");
        next(LoginMessageDialog.class, null);
        // The account is marked paid on the server before the app hears of the payment, so the
        // login that follows succeeds.
        vod.setPaid("70020");
        // The service's answer to an accepted card, which the stand-in never gives.
        for (OnSimpleActListener l : new ArrayList<>(MainActivity.getExActer(a).actListeners)) l.onPay(true, "");
        // Runs what onPay posted, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.pay_success), toastText());
        MainFragment home = MainActivity.getMainKindFragment(a);
        // Home is reached once the left kind list has items and the start image is hidden.
        waitFor(() -> home.kindLeftAdapter.itemCount > 0 && MainActivity.getStartV(a).getVisibility() == View.GONE);
    }

    @Test
    public void theDetailsButtonOpensTheLogDetails() throws Exception {
        MainActivity a = start(null, null);
        LoginMessageDialog unpaid = next(LoginMessageDialog.class, null);
        // A failure that needs neither a password change nor a payment, e.g. no network.
        UsrInfo.Ins().setNeedPay(false);
        // Sends what=18 with that text to the activity's handler, which responds with a new login
        // message built from the account flags just set.
        Utils.sendMsg(MainActivity.getHandler(a), "网络异常", 18);
        LoginMessageDialog login = next(LoginMessageDialog.class, unpaid);
        // The new message replaces the unpaid one.
        assertFalse(unpaid.isShowing());
        // With neither a password change nor a payment needed, the left button offers details.
        assertEquals(a.getString(R.string.show_detail), login.leftButton.getText().toString());
        login.leftButton.performClick();
        LogDetailsDialog details = next(LogDetailsDialog.class, login);
        // The details dialog opens over the login message, which stays showing.
        assertTrue(login.isShowing());
        // The details window fills the screen in both directions.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, details.getWindow().getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, details.getWindow().getAttributes().height);
        assertEquals(a.getString(R.string.log_details),
                ((TextView) details.findViewById(R.id.log_details_text_v)).getText().toString());
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Paid before start, so the login passes and the update check runs.
        vod.setPaid("70030");
        MainActivity a = start("70030", "70030123");
        UpdateDescriptionDialog update = next(UpdateDescriptionDialog.class, null);
        // The description is the tips text the server gives for the newer version.
        assertEquals("修复已知问题，提升播放稳定性。", update.descriptionView.getText().toString());
        // The APK is already downloaded to a non-empty file when the dialog shows.
        assertTrue(update.apkFile.length() > 0);
        update.okButton.performClick();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A FileProvider content URI under its "apk" path, named after the downloaded file. The
        // read grant checked next lets the installer open it.
        assertEquals("content://com.android.vod.hd.fileprovider/apk/" + update.apkFile.getName(), install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Declining the update ends the app with status -1.
        assertEquals(Integer.valueOf(-1), ExitTrap.run(update.cancelButton::performClick));
    }

    @Test
    public void theServicesStartImagesAreSavedAndShown() throws Exception {
        MainActivity a = start(null, null);
        SharedPreferences saved = a.getSharedPreferences("start_bg", 0);
        // Both the saved background URL and the decoded start bitmap arrive asynchronously from
        // the server, so the test waits for both.
        waitFor(() -> !saved.getString("vodbg", "").isEmpty() && MainActivity.getStartV(a).getDrawable() instanceof BitmapDrawable);
        assertEquals("http://data1.vodhost.example/static/img/start.png", saved.getString("imgUrls", ""));
        assertEquals("http://data1.vodhost.example/static/img/vodbg.png", saved.getString("vodbg", ""));
        // The start view stays up because this unpaid account never reaches home.
        assertEquals(View.VISIBLE, MainActivity.getStartV(a).getVisibility());
    }

    private static void back(MainActivity a) {
        // A full press, down then up, as a remote sends it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backReturnsHomeAndAtHomeEndsTheApp() throws Exception {
        MainActivity a = start(null, null);
        next(LoginMessageDialog.class, null);
        // Opening search over home pushes a second level in the event registry.
        a.changeFragment(new SearchFragment());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, EventRegistry.getInstance().depth);
        // From search, back does not exit, so ExitTrap gives null.
        assertNull(ExitTrap.run(() -> back(a)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, EventRegistry.getInstance().depth);
        // The container holds the very same home fragment instance again.
        assertSame(MainActivity.getMainKindFragment(a), a.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container));
        // At home, with depth 1, back ends the app with -1.
        assertEquals(Integer.valueOf(-1), ExitTrap.run(() -> back(a)));
    }

    @Test
    public void aLanguageChangeRecreatesTheActivityWithoutEndingIt() throws Exception {
        MainActivity a = start(null, null);
        Dialog last = next(LoginMessageDialog.class, null);
        // What the language menus do on a click.
        ViewUtils.saveLanguage(a, "en");
        // Marks the coming destroy as a restart. ExitTrap returning null shows that recreate did
        // not end the process.
        a.setActRestarted(true);
        assertNull(ExitTrap.run(() -> {
            a.recreate();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        // After recreate the controller returns the new instance.
        MainActivity b = controller.get();
        assertNotSame(a, b);
        assertTrue(a.isDestroyed() && !b.isFinishing());
        // The new activity's resources use the saved language.
        assertEquals("en", b.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The new activity logs in again.
        assertEquals(b.getString(R.string.pay_kind), next(LoginMessageDialog.class, last).leftButton.getText().toString());
    }

    @Test
    public void theConnectivityReceiverListensBetweenStartAndStop() throws Exception {
        MainActivity a = start(null, null);
        Intent change = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
        // The first receiver for the connectivity action is the activity's own
        // ConnectivityReceiver, registered when it started.
        assertSame(a, ((BaseActivity.ConnectivityReceiver) shadowOf(app()).getReceiversForIntent(change).get(0)).activity);
        // Delivers one broadcast and runs the looper, so handling it must not throw.
        app().sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();
        // Stopping unregisters the receiver; starting again registers it anew.
        assertFalse(shadowOf(app()).hasReceiverForIntent(change));
        controller.start().resume();
        assertTrue(shadowOf(app()).hasReceiverForIntent(change));
    }

    @Test
    public void theLeftButtonFollowsTheAccountState() throws Exception {
        MainActivity a = start(null, null);
        next(LoginMessageDialog.class, null);
        UsrInfo usr = UsrInfo.Ins();
        // A password change wins over a payment.
        usr.setNeedPS(true);
        // With need-password set, the dialog shows a fixed message rather than the text passed in,
        // and the left button offers a change of account.
        MainActivity.showLoginMessage(a, "服务到期");
        // showLoginMessage shows the dialog synchronously, so the latest dialog can be read
        // without waiting.
        LoginMessageDialog both = (LoginMessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.change_usr), both.leftButton.getText().toString());
        assertEquals("机器故障", both.messageText.getText().toString());
        // Logged in: no left button, and the right one stands alone.
        usr.setNeedPS(false);
        usr.setNeedPay(false);
        usr.setInfoOK(true);
        MainActivity.showLoginMessage(a, "");
        LoginMessageDialog ok = (LoginMessageDialog) ShadowDialog.getLatestDialog();
        // Showing a new message dismisses the previous one.
        assertFalse(both.isShowing());
        assertEquals(View.GONE, ok.leftButton.getVisibility());
        // With no left button, the right button's left margin is 0, so it is not offset.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) ok.rightButton.getLayoutParams()).leftMargin);
    }

    /**
     * Builds a one-entry JSON array. For example, parse("2", pkg) gives a url ending "/2.apk",
     * version "2" and tips "t2".
     */
    private static AppUpdateParser parse(String version, String pkg) {
        AppUpdateParser parser = new AppUpdateParser();
        parser.parseJson("[{\"url\":\"http://h/" + version + ".apk\",\"version\":\"" + version
                + "\",\"package_name\":\"" + pkg + "\",\"tips\":\"t" + version + "\"}]");
        return parser;
    }

    @Test
    public void onlyANewerVersionOfThisPackageIsAnUpdate() {
        // A new parser's versionCode is 1, the version that entries are compared with.
        assertEquals(1, new AppUpdateParser().versionCode);
        assertEquals("http://h/2.apk", parse("2", "com.android.vod.hd").updateUrl);
        assertEquals("t2", parse("2", "com.android.vod.hd").updateTips);
        // An equal version, an older one, another package and the non-integer "2.1" all leave
        // updateUrl null.
        assertNull(parse("1", "com.android.vod.hd").updateUrl);
        assertNull(parse("0", "com.android.vod.hd").updateUrl);
        assertNull(parse("2", "com.other.app").updateUrl);
        assertNull(parse("2.1", "com.android.vod.hd").updateUrl);
    }
}
