/*
 * Dialog that collects a card id and password and acts when it stops, which happens on any
 * dismissal. The constructor inflates the layout, styles both hints, and wires focus handling here
 * plus separate touch and click listener objects that each hold this dialog. In onStop, with a
 * result listener set, two non-empty fields go straight to registerCard. Otherwise, if the user
 * info is not OK, any pending registration is cancelled and a fresh task is submitted to the data
 * manager's executor. The fields are cleared afterwards, so each showing starts empty.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import helper.ViewUtils;
import app.vod.loader.VodDataManager;
import com.android.vod.hd.R;
import com.zalvetor.MainActivity;
import java.util.concurrent.Future;
import base.ActListenerRegistry;

/**
 * 充值界面的对话框
 */
public final class CardRegisterDialog extends Dialog implements View.OnFocusChangeListener {
    public final EditText cardIdInput;
    public final EditText cardPsInput;
    public final Button submitButton;
    public final Button cancelButton;
    public final InputMethodManager inputMethodManager;

    // Boolean：是否正在注册
    public boolean paying = false;
    public boolean ready = false;

    // 卡注册结果监听器
    public CardResultListener resultListener;
    public final MainActivity activity;

    public CardRegisterDialog(MainActivity context) {
        super(context, R.style.DialogMenu);
        activity = context;

        // Keeps the soft keyboard hidden when the dialog window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 加载界面布局文件，初始化指定界面，并初始化提示文字
        setContentView(R.layout.register_card_layout);
        cardIdInput = (EditText) findViewById(R.id.card_id_input);
        cardPsInput = (EditText) findViewById(R.id.card_ps_input);
        submitButton = (Button) findViewById(R.id.card_input_submit);
        cancelButton = (Button) findViewById(R.id.card_input_cancel);

        SpannableString view_hint1 = new SpannableString(context.getResources().getString(R.string.input_card_num_tips));
        int dimension = (int) (context.getResources().getDimension(R.dimen.card_id_input_hint_textsize));
        // One span, sized from the dimension resource with dip set to true, is applied to both
        // hints below.
        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(dimension, true);
        view_hint1.setSpan(ass1, 0, view_hint1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // An immutable copy of the styled text is given as the hint.
        SpannedString ss1 = new SpannedString(view_hint1);
        cardIdInput.setHint(ss1);

        SpannableString view_hint2 = new SpannableString(context.getResources().getString(R.string.input_card_ps_tips));
        view_hint2.setSpan(ass1, 0, view_hint2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString ss2 = new SpannedString(view_hint2);
        cardPsInput.setHint(ss2);
        // Kept so focus changes can hide the keyboard.
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        cardIdInput.setOnFocusChangeListener(this);
        cardPsInput.setOnFocusChangeListener(this);
        submitButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);

        // 更改交互模式
        cardIdInput.setOnTouchListener(new SearchTouchListener(this));
        cardPsInput.setOnTouchListener(new ClearTextTouchListener(this));
        cardIdInput.setOnClickListener(new SearchClickListener(this));
        cardPsInput.setOnClickListener(new ClearTextClickListener(this));

        submitButton.setOnClickListener(new ConfirmClickListener(this));
        submitButton.setOnTouchListener(new OutsideTouchListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        cancelButton.setOnTouchListener(new TouchDismissListener(this));

    }

    @Override
    public final void onBackPressed() {
        // Registration state is reset before the back press dismisses the dialog, as cancel does.
        paying = false;
        super.onBackPressed();
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Focus on either input hides the keyboard, using the password field's token since both
        // fields share the dialog window; the two buttons turn light yellow while focused and
        // white otherwise.
        switch (v.getId()) {
            case R.id.card_id_input:
                inputMethodManager.hideSoftInputFromWindow(cardPsInput.getWindowToken(), 0); //强制隐藏键盘
                break;
            case R.id.card_ps_input:
                inputMethodManager.hideSoftInputFromWindow(cardPsInput.getWindowToken(), 0); //强制隐藏键盘
                break;
            case R.id.card_input_submit:
                if (hasFocus) {
                    submitButton.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    submitButton.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            case R.id.card_input_cancel:
                if (hasFocus) {
                    cancelButton.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    cancelButton.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Both fields are trimmed, so whitespace-only input counts as empty below.
        String id = cardIdInput.getText().toString().trim();
        String ps = cardPsInput.getText().toString().trim();
        // Without a result listener nothing is registered, but the fields are still cleared.
        if (resultListener != null) {
            // The paying flag only adds a toast here; registration still proceeds.
            if (paying) {
                Context tipContext = activity;
                ViewUtils.showToast(tipContext, tipContext.getString(R.string.paying), 17, 0, 0,
                        (int) activity.getResources().getDimension(R.dimen.pay_tips_text_size));
            }
            // Example: id A1 with password 9 calls registerCard directly, while id A1 with an
            // empty password falls to the next branch, which runs only if the user info is not OK.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(ps)) {
                MainActivity.getExActer(activity).registerCard(activity, id, ps);
            } else if (!MainActivity.getUsrInfo(activity).isInfoOK()) {
                VodDataManager manager = MainActivity.getExActer(activity);
                // 取消上一次未完成的注册任务，再提交新的任务
                synchronized (manager) {
                    Future future = manager.registerFuture;
                    if (future != null) {
                        // Passing true interrupts the old task if it is already running.
                        future.cancel(true);
                        manager.registerFuture = null;
                    }
                    ActListenerRegistry.CardRegisterTask previousTask = manager.registerTask;
                    if (previousTask != null) {
                        previousTask.cancel();
                        manager.registerTask = null;
                    }
                    // The task is stored before submitting so a later stop can cancel it; the id
                    // or password passed here may be empty.
                    ActListenerRegistry.CardRegisterTask newTask = manager.registerTask = new ActListenerRegistry.CardRegisterTask(manager, activity, id, ps);
                    manager.registerFuture = manager.executor.submit(newTask);
                }
            }
        }
        // Clearing happens on every stop, so a later dismissal does not resubmit old values.
        cardIdInput.setText("");
        cardPsInput.setText("");
    }

    /**
     * 设置卡注册结果监听器
     *
     * @param listener 监听器
     */
    public void setOnResultListener(CardResultListener listener) {
        // onStop checks only whether this is null, and a null listener disables all registration
        // on stop.
        resultListener = listener;
    }

    /**
     * 卡注册结果监听器
     */
    public interface CardResultListener {
        void cardOK(String card);
    }
}
