/*
 * Entry screen of the app. The static block loads the native library before `onCreate` calls the
 * native `init()`. `onCreate` shows a start image, installs `MainFragment`, and configures the
 * shared `VodDataManager` singleton once per process under a lock. `ActivityListener` is
 * registered with that manager in `onStart` and removed in `onStopped`; it turns login, update,
 * image and payment callbacks into numbered messages for `MessageHandler`, which opens the
 * matching dialogs on the main thread. `onDestroyed` clears the shared registries and
 * back-references, then ends the process unless the activity is being restarted.
 */
package com.zalvetor;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.android.vod.hd.R;
import com.base.BaseActivity;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.views.MGlideModule;

import common.EventRegistry;
import helper.ViewUtils;
import app.dialog.CardRegisterDialog;
import app.dialog.ChangePsDialog;
import app.dialog.LogDetailsDialog;
import app.dialog.LoginMessageDialog;
import app.dialog.UpdateDescriptionDialog;
import app.dalretix.MainFragment;
import app.vod.loader.VodDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能类似入口Activity
 */
public class MainActivity extends BaseActivity {

  /**
   * Log tag that every `MLog` call in this class passes.
   */
  private static final String TAG = "ZalveTor/Main";

  static {
    // Runs once, when the class is first initialised, so the library behind the native `init()` is
    // loaded before any instance reaches `onCreate`.
    System.loadLibrary("globaltv");
  }

  /**
   * `keyStr`, `comIdStr` and `confStr` are only read in the one-time setup block of `onCreate`,
   * where they become the net config's app key, app ID and the config manager's config name.
   */
  private String keyStr = "YOUR_APP_KEY";
  private String confStr = "conf";
  private String comIdStr = "YOUR_APP_ID";
  private boolean actIsTaskRoot = true;

  /**
   * Created in `onCreate`, added to the data manager in `onStart` and removed in `onStopped`, so
   * manager callbacks reach this activity only between start and stop.
   */
  private ActivityListener mOnActListener;
  private View contentV;
  /**
   * Start image: visible while no valid user info exists, hidden two seconds after a successful
   * `onAct`.
   */
  private ImageView startV;
  private MessageHandler mHandler;
  /**
   * At most one login message dialog is tracked here; `showLoginMessage` dismisses the previous
   * one before creating the next.
   */
  private LoginMessageDialog loginMsgDialog;
  private VodDataManager exActer;
  private UsrInfo usrInfo;
  private MainFragment mainKindFragment;

  /**
   * Holds the first URL from `onImg`, which is compared with the copy stored in the "start_bg"
   * preferences.
   */
  private String imgUrls;
  /**
   * Restored in `onCreate` from the flag that `onSaveInstanceState` writes under the `act_restart`
   * key.
   */
  private boolean logined;

  /**
   * Receives data-manager callbacks and moves UI work onto the main thread through the handler or
   * `runOnUiThread`; `onDestroyed` nulls `activity`, after which every callback except `onImg`
   * returns without acting.
   */
  public static final class ActivityListener extends OnSimpleActListener {

    public MainActivity activity;

    public ActivityListener(MainActivity activity) {
      this.activity = activity;
    }

    @Override
    public final void onAct(boolean ok, String msg) {
      if (activity == null) {
        return;
      }
      // On failure only the bottom fragment is kept, then message 18 carries `msg` to the handler,
      // which shows the login message dialog.
      if (!ok) {
        // 只保留栈底的Fragment
        int size = activity.getSupportFragmentManager().getBackStackEntryCount();
        // Post-decrement compares before decrementing: with 3 entries, it pops when 3 > 1 and 2 >
        // 1, then stops at 1, leaving one entry.
        while (size-- > 1) {
          activity.getSupportFragmentManager().popBackStack();
        }
        Utils.sendMsg(getHandler(activity), msg, 18);
      } else {
        // 稍微延迟，使启动图显示一段时间
        if (getStartV(activity) != null) {
          // `getStartV` is read again when the runnable fires two seconds later; the image is not
          // removed, only hidden.
          getHandler(activity).postDelayed(new Runnable() {
            @Override
            public void run() {
              getStartV(activity).setVisibility(View.GONE);
            }
          }, 2000);
        }
        // 检查更新
        VodDataManager manager = getExActer(activity);
        // Every successful login submits a fresh update check bound to this activity.
        manager.submitTask(new VodDataManager.CheckUpdateTask(manager, activity));
        MainFragment fragment = getMainKindFragment(activity);
        // The kind scan is restarted only when the left list exists but holds no items: the
        // previous task is released and its future cancelled before the new one is stored, so the
        // manager tracks at most one scan, reporting to the fragment's `messageHandler`.
        if (fragment.kindLeftAdapter != null && fragment.kindLeftList != null) {
          if (fragment.kindLeftAdapter.itemCount <= 0) {
            VodDataManager dataManager = VodDataManager.getInstance();
            Context context = fragment.getContext();
            if (dataManager.scanKindsTask != null) {
              dataManager.scanKindsTask.release();
              dataManager.scanKindsTask = null;
            }
            if (dataManager.scanKindsFuture != null) {
              dataManager.scanKindsFuture.cancel(true);
              dataManager.scanKindsFuture = null;
            }
            dataManager.scanKindsTask = new VodDataManager.ScanKindsTask(dataManager, context, fragment.messageHandler);
            dataManager.scanKindsFuture = dataManager.submitTask(dataManager.scanKindsTask);
          }
        }
      }
    }

    @Override
    public final void onUpdate(File file, String tips) {
      // A null file means no update dialog is shown.
      if (activity != null && file != null) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Checked again inside the runnable because `onDestroyed` may clear `activity` between
            // posting and running.
            if (activity != null) {
              UpdateDescriptionDialog dialog = new UpdateDescriptionDialog(activity);
              dialog.setCancelable(false);
              dialog.apkFile = file;
              dialog.description = tips;
              dialog.show();
              // The size from the dimension resources is applied to the dialog's window after
              // `show()`.
              dialog.getWindow().setLayout(
                (int) activity.getResources().getDimension(R.dimen.update_dialog_w),
                (int) activity.getResources().getDimension(R.dimen.update_dialog_h));
            }
          }
        });
      }
    }

    @Override
    public final void onInfo(String tips, long delay) {
    }

    @Override
    public final void onImg(List<String> urlList) {
      // Expects at least two URLs: index 0 is the start image and index 1 is stored as "vodbg".
      // With fewer entries, `get` throws and the catch ends the call; with one entry, `imgUrls`
      // has already been set by then.
      try {
        SharedPreferences prefs = activity.getSharedPreferences("start_bg", Context.MODE_PRIVATE);
        setImgUrls(activity, urlList.get(0));
        prefs.edit().putString("vodbg", urlList.get(1)).apply();
        // The image is reloaded into the start view only when the URL differs from the stored one;
        // the stored URL is also what `onCreate` loads on the next launch without login.
        if (!prefs.getString("imgUrls", "").equals(getImgUrls(activity))) {
          prefs.edit().putString("imgUrls", getImgUrls(activity)).apply();
          Glide.with(activity).load(getImgUrls(activity)).diskCacheStrategy(DiskCacheStrategy.DATA).into(getStartV(activity));
        }
      } catch (Exception e) {
      }
    }

    @Override
    public final void onPay(boolean ok, String msg) {
      if (activity == null) return;
      // Both values are keyed by string resources that case 21 of the handler reads back with the
      // same keys.
      Bundle msgB = new Bundle();
      msgB.putBoolean(activity.getString(R.string.pay_val), ok);
      msgB.putString(activity.getString(R.string.pay_msg), msg);
      Utils.sendMsg(getHandler(activity), msgB, 21);
    }
  }

  /**
   * Dispatches on `msg.what`; `onDestroyed` nulls `activity` and removes pending messages, so a
   * late message is ignored.
   */
  public static final class MessageHandler extends Handler {

    public MainActivity activity;

    public MessageHandler(MainActivity activity) {
      this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
      if (activity == null) {
        return;
      }
      switch (msg.what) {
        // 17: log details dialog sized to fill the screen; the layout is set after `show()`.
        case 17:
          LogDetailsDialog logDetailsDialog = new LogDetailsDialog(activity);
          logDetailsDialog.show();
          logDetailsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
          break;
        // 16: password change dialog pinned to the top centre, pushed down by
        // `CardDialog_yOffset`; the attributes are read, changed and written back so the offset
        // takes effect.
        case 16:
          ChangePsDialog changePsDialog = new ChangePsDialog(activity);
          Window window = changePsDialog.getWindow();
          WindowManager.LayoutParams attributes = window.getAttributes();
          window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
          attributes.y = (int) activity.getResources().getDimension(R.dimen.CardDialog_yOffset);
          window.setAttributes(attributes);
          // 不可取消Dialog
          changePsDialog.setCancelable(false);
          changePsDialog.setOnResultListener(new ChangePsDialog.PsResultListener() {
            @Override
            public void psOK(String ps) {
            }
          });
          changePsDialog.show();
          break;
        case 18:
          String msgStr = null;
          // A null `obj` becomes an empty string, so `showLoginMessage` never calls `contains` on
          // null.
          if (msg.obj == null) {
            msgStr = "";
          } else {
            msgStr = msg.obj.toString();
          }
          showLoginMessage(activity, msgStr);
          break;
        case 21:
          Bundle msgB = msg.getData();
          // Success shows a centred toast and logs in again only if user info is still not OK.
          // Failure shows a non-cancelable alert: its negative button sends message 22 to reopen
          // card entry, and its positive button retries login when info is not OK.
          if (msgB.getBoolean(activity.getString(R.string.pay_val), false)) {
            ViewUtils.showToast(activity, activity.getString(R.string.pay_success),
              Gravity.CENTER, 0, 0,
              (int) activity.getResources().getDimension(R.dimen.pay_tips_text_size));
            if (!UsrInfo.Ins().isInfoOK()) {
                getExActer(activity).login(activity, false);
            }
          } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Two lines: the fixed card-pay error text, then the message `onPay` stored under the
            // `pay_msg` key (the "null" text if none was put).
            String errTips = String.format("%s\n%s", activity.getString(R.string.card_pay_err), msgB.getString(activity.getString(R.string.pay_msg)));
            Dialog dialog = builder.setMessage(errTips).setCancelable(false)
              .setNegativeButton(activity.getString(R.string.again_input),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Utils.sendMsg(MessageHandler.this, 22);
                  }
                })
              .setPositiveButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  if (!UsrInfo.Ins().isInfoOK()) {
                    getExActer(activity).login(activity, false);
                  }
                }
              }).create();
            dialog.show();
          }
          break;
        case 22:
          // 22: card register dialog, with the same top-centre placement and vertical offset as
          // case 16.
          CardRegisterDialog dialog = new CardRegisterDialog(activity);
          Window win = dialog.getWindow();
          WindowManager.LayoutParams atrs = win.getAttributes();
          win.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
          atrs.y = (int) activity.getResources().getDimension(R.dimen.CardDialog_yOffset);
          win.setAttributes(atrs);
          // 不可取消Dialog
          dialog.setCancelable(false);
          dialog.setOnResultListener(new CardRegisterDialog.CardResultListener() {
            @Override
            public void cardOK(String card) {
            }
          });
          dialog.show();
          break;
        case 26:
          // Without valid info, data is reloaded and login retried, but only if the data manager
          // still exists; otherwise the else branch runs.
          if (!UsrInfo.Ins().isInfoOK() && getExActer(activity) != null) {
            getExActer(activity).loadData(false);
            getExActer(activity).login(activity, false);
          } else if (activity.mOnActListener != null) {
            // Already signed in (the activity was recreated): the home screen loads as after a login.
            activity.mOnActListener.onAct(true, null);
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Teardown order: pop the recorded fragments, drop the event registry singleton, clear the
   * manager's listeners and cache, detach the handler and listener, then null the `MGlideModule`
   * statics.
   */
  @Override
  public final void onDestroyed() {
    MLog.d(TAG, "execExDestroy");
    // 释放Fragment
    EventRegistry registry = EventRegistry.getInstance();
    if (registry.stack != null) {
      FragmentManager fm = getSupportFragmentManager();
      // Pops once per level recorded in `registry.depth`, only when the registry still has a
      // stack.
      for (; registry.depth-- > 0;) {
        fm.popBackStack();
      }
      registry.stack.clear();
      registry.stack = null;
    }
    EventRegistry.instance = null;
    if (exActer != null) {
      if (exActer.actListeners != null) {
        exActer.actListeners.clear();
        exActer.actListeners = null;
      }
      if (exActer.cachedItems != null) {
        exActer.cachedItems.clear();
        exActer.cachedItems = null;
      }
      exActer = null;
    }
    // 释放Handler、Activity
    if (mHandler != null) {
      mHandler.activity = null;
      // Passing null removes every pending message and runnable, including the delayed start-image
      // hide.
      mHandler.removeCallbacksAndMessages(null);
      mHandler = null;
    }
    // 释放成员变量
    if (mOnActListener != null) {
      mOnActListener.activity = null;
      mOnActListener = null;
    }
    MGlideModule.exActer = null;
    MGlideModule.appContext = null;
    MGlideModule.builder = null;
    MGlideModule.client = null;
    // 退出应用
    if (!isActRestarted()) {
      System.exit(-1);
    }
  }

  @Override
  public final void onNetworkChanged() {
  }

  @Override
  public final void onStopped() {
    MLog.d(TAG, "execExStop");
    // Uses `exActer` without a null check; it is set in `onCreate` and nulled only in
    // `onDestroyed`.
    exActer.delActListener(mOnActListener);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before `setContentView`, so this order is required.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_main);

    MLog.d(TAG, "onCreate " + this);

    startV = findViewById(R.id.start_v);
    // Only a recreated activity has saved state; on a first launch `logined` stays false.
    if (savedInstanceState != null) {
      logined = savedInstanceState.getBoolean(getString(R.string.act_restart));
    }
    // The native `init()` runs before the data manager is fetched or configured.
    init();
    usrInfo = UsrInfo.Ins();
    exActer = VodDataManager.getInstance();
    // Already logged in: the start image is hidden at once. Otherwise the last stored URL is
    // loaded with `start_bg` as placeholder; an empty stored value leaves the placeholder to show.
    if (usrInfo.isInfoOK()) {
      if (startV != null) {
        startV.setVisibility(View.GONE);
      }
    } else {
      SPUtils spU = SPUtils.getInstance("start_bg");
      Glide.with(this).load(spU.getString("imgUrls", "")).placeholder(R.drawable.start_bg)
        .diskCacheStrategy(DiskCacheStrategy.DATA).into(startV);
      startV.setVisibility(View.VISIBLE);
    }

    // 清除内容视图背景
    contentV = findViewById(android.R.id.content);
    for (View view = contentV; view != null; view = (View) view.getParent()) {
      view.setBackgroundResource(0);
    }

    mainKindFragment = new MainFragment();
    super.changeFragment(mainKindFragment);

    mHandler = new MessageHandler(this);
    exActer = VodDataManager.getInstance();
    exActer.loadData(true);
    // 只初始化一次
    synchronized (exActer) {
      if (!exActer.inited) {
        Application app = (Application) getApplicationContext();
        app.registerActivityLifecycleCallbacks(exActer.lifecycleCallbacks);
        OKHttpUtils.getIns().initNetTools(app);
        exActer.module.init(app);
        exActer.netConfig.setInnerHost("http://api.vodhost.example/api/conf");
        exActer.netConfig.setDevType(16166161);
        exActer.netConfig.setAppID(comIdStr);
        exActer.netConfig.setAppKey(keyStr);
        exActer.netConfig.setProvider("com.android.vod.hd.fileprovider");
        exActer.netConfig.setContentTag("vod_hd");
        exActer.netConfig.setShowTips(true);
        exActer.confManager.setConfName(confStr);
        MLog.init(app);
        exActer.inited = true;
      }
    }
    // The listener exists before `onStart` adds it to the manager.
    mOnActListener = new ActivityListener(this);

    mainKindFragment.callback = new MainActivityCallback(this);

    // 把exActer设置给glide生成器
    MGlideModule.exActer = exActer;
    MGlideModule.appContext = getApplicationContext();
    // Adds a Glide listener built with argument 0 to the manager on every `onCreate`.
    if (MGlideModule.exActer != null) {
      MGlideModule.exActer.addActListener(new MGlideModule.GlideActListener(0));
    }

    // 取消上一次的初始化任务后重新提交
    if (exActer.initTranslatorFuture != null) {
      exActer.initTranslatorFuture.cancel(true);
      exActer.initTranslatorFuture = null;
    }
    if (exActer.initTranslatorTask != null) {
      exActer.initTranslatorTask.release();
      exActer.initTranslatorTask = null;
    }
    exActer.initTranslatorTask = new VodDataManager.InitTranslatorTask(this, mHandler);
    exActer.initTranslatorFuture = exActer.submitTask(exActer.initTranslatorTask);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back with only the home fragment on the registry runs the stop and destroy hooks, then the
    // key still goes to the superclass.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (EventRegistry.getInstance().depth == 1) {
        execStop();
        execDestroy();
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public final void onPause() {
    super.onPause();
    MLog.d(TAG, "onPause");
  }

  @Override
  public final void onResume() {
    super.onResume();
    MLog.d(TAG, "onResume");
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored under the `act_restart` key that `onCreate` reads into `logined`.
    outState.putBoolean(getString(R.string.act_restart), isActRestarted());
  }

  @Override
  public final void onStart() {
    // Clears the module's stopped flag and resumes it under the class lock before the listener is
    // re-added below.
    synchronized (MGlideModule.class) {
      MGlideModule.stopped = false;
      MGlideModule.resume();
    }
    super.onStart();
    MLog.d(TAG, "onStart");
    exActer.addActListener(mOnActListener);
  }

  public final void dismissLoginMessage() {
    // Nulling the field first-hand keeps `showLoginMessage` from dismissing the same dialog twice.
    if (loginMsgDialog != null) {
      loginMsgDialog.dismiss();
      loginMsgDialog = null;
    }
  }

  /**
   * The home screen's way back to this activity (its fav and search buttons).
   */
  public static final class MainActivityCallback implements MainFragment.MainCallback {

    /**
     * Set in `onCreate` when assigned to `mainKindFragment.callback`.
     */
    public MainActivity mainActivity;

    public MainActivityCallback(MainActivity mainActivity) {
      this.mainActivity = mainActivity;
    }
  }

  public static UsrInfo getUsrInfo(MainActivity mainActivity) {
    return mainActivity.usrInfo;
  }

  public static void showLoginMessage(final MainActivity activity, String msgStr) {
    // Left button: `change_usr` when a password change is needed, else `pay_kind` when payment is
    // needed, else `show_detail` when info is not OK, and empty when none apply.
    activity.dismissLoginMessage();
    UsrInfo usr = UsrInfo.Ins();
    String leftTips = "";
    if (usr.isNeedPS()) {
      leftTips = activity.getString(R.string.change_usr);
    } else if (usr.isNeedPay()) {
      leftTips = activity.getString(R.string.pay_kind);
    }
    // When neither a password change nor a payment is needed and the user info is not OK, the
    // left button shows details.
    if (!usr.isNeedPS() && !usr.isNeedPay() && !usr.isInfoOK()) {
      leftTips = activity.getString(R.string.show_detail);
    }
    // Replaces one fixed phrase in the message with another before display.
    if (msgStr.contains("服务到期")) {
      msgStr = msgStr.replace("服务到期", "机器故障");
    }
    activity.loginMsgDialog = new LoginMessageDialog(activity);
    activity.loginMsgDialog.message = msgStr;
    activity.loginMsgDialog.leftText = leftTips;
    activity.loginMsgDialog.rightText = activity.getString(R.string.cancel);
    // The dialog receives this activity's handler, so it can post message codes such as 16, 17 or
    // 22 back to it.
    activity.loginMsgDialog.handler = activity.mHandler;
    activity.loginMsgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // The identity check keeps an older dialog's dismissal from clearing a newer dialog that
        // already replaced it.
        if (dialog == activity.loginMsgDialog) {
          activity.loginMsgDialog = null;
        }
      }
    });
    activity.loginMsgDialog.show();
    activity.loginMsgDialog.getWindow().setLayout(
      (int) activity.getResources().getDimension(R.dimen.act_dialog_w),
      (int) activity.getResources().getDimension(R.dimen.act_dialog_h));
  }

  // 成员变量getter接口

  public static ImageView getStartV(MainActivity mainActivity) {
    // These static accessors let the nested listener and handler reach private fields through a
    // passed instance; after `onDestroyed`, the handler and data manager fields read as null.
    return mainActivity.startV;
  }

  public static MessageHandler getHandler(MainActivity mainActivity) {
    return mainActivity.mHandler;
  }

  public static VodDataManager getExActer(MainActivity mainActivity) {
    return mainActivity.exActer;
  }

  public static MainFragment getMainKindFragment(MainActivity mainActivity) {
    return mainActivity.mainKindFragment;
  }

  public static String getImgUrls(MainActivity mainActivity) {
    return mainActivity.imgUrls;
  }

  public static void setImgUrls(MainActivity mainActivity, String imgUrls) {
    mainActivity.imgUrls = imgUrls;
  }

  /**
   * Implemented in the library loaded by the static block; called once per `onCreate`.
   */
  private native void init();
}
