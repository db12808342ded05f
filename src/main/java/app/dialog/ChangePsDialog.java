/*
 * Dialog for entering a user id and password that applies them when it stops. Submit and cancel
 * both just dismiss, and the back key uses the default dismissal, so each way out reaches onStop.
 * There, empty fields are replaced by generated numbers matching the stored value's length. With a
 * result listener set, the pair is then saved to the shared UsrInfo and a login is started, and
 * the fields are cleared.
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

import com.android.vod.hd.R;
import com.rendara.data.UsrInfo;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.zalvetor.MainActivity;

public final class ChangePsDialog extends Dialog implements View.OnFocusChangeListener {
    public final EditText idInput;
    public final EditText psInput;
    public final Button submitButton;
    public final Button cancelButton;
    public final InputMethodManager inputMethodManager;

    // 用户名密码结果监听器
    public PsResultListener resultListener;
    public final MainActivity activity;

    public ChangePsDialog(MainActivity context) {
        super(context, R.style.DialogMenu);
        activity = context;
        // Keeps the soft keyboard hidden when the window gets focus; clicks on the inputs toggle
        // it instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 加载界面布局文件，初始化指定界面
        setContentView(R.layout.change_ps_layout);
        idInput = (EditText) findViewById(R.id.change_id_input);
        psInput = (EditText) findViewById(R.id.change_ps_input);
        submitButton = (Button) findViewById(R.id.change_ps_submit);
        cancelButton = (Button) findViewById(R.id.change_ps_cancel);

        SpannableString view_hint1 = new SpannableString(context.getResources().getString(R.string.input_usr_id_tips));
        int dimension = (int) (context.getResources().getDimension(R.dimen.card_id_input_hint_textsize));
        // A single span sized from the same dimension as the card dialog styles both hints.
        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(dimension, true);
        view_hint1.setSpan(ass1, 0, view_hint1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString ss1 = new SpannedString(view_hint1);
        idInput.setHint(ss1);

        SpannableString view_hint2 = new SpannableString(context.getResources().getString(R.string.input_usr_ps_tips));
        view_hint2.setSpan(ass1, 0, view_hint2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString ss2 = new SpannedString(view_hint2);
        psInput.setHint(ss2);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        idInput.setOnFocusChangeListener(this);
        psInput.setOnFocusChangeListener(this);
        submitButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);

        idInput.setOnClickListener(new ClearIdClickListener(this));
        psInput.setOnClickListener(new ClearPsClickListener(this));
        // Both buttons only dismiss, so the outcome is decided in onStop, not by which button was
        // pressed.
        submitButton.setOnClickListener(new SubmitDismissListener(this));
        cancelButton.setOnClickListener(new CancelDismissListener(this));
    }

    @Override
    public final void onBackPressed() {
        // Default handling dismisses the dialog, which also runs onStop and its login.
        super.onBackPressed();

    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Either input gaining or losing focus hides the keyboard; the buttons show light yellow
        // text while focused and white otherwise.
        switch (v.getId()) {
            case R.id.change_id_input:
                inputMethodManager.hideSoftInputFromWindow(psInput.getWindowToken(), 0); //强制隐藏键盘
                break;
            case R.id.change_ps_input:
                inputMethodManager.hideSoftInputFromWindow(psInput.getWindowToken(), 0); //强制隐藏键盘
                break;
            case R.id.change_ps_submit:
                if (hasFocus) {
                    submitButton.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    submitButton.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            case R.id.change_ps_cancel:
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

        String id = idInput.getText().toString().trim();
        String ps = psInput.getText().toString().trim();

        // 未输入时按原有长度生成随机数字
        if (TextUtils.isEmpty(id)) {
            String usrID = UsrInfo.Ins().getUsrID();
            MLog.d("CardDialog", "userId=" + usrID);
            id = Utils.genDiffNum(TextUtils.isEmpty(usrID) ? 5 : usrID.length());
        }

        // The password fallback uses the stored password's length, or 8 when none is stored.
        if (TextUtils.isEmpty(ps)) {
            String usrPS = UsrInfo.Ins().getUsrPS();
            // Only whether a password is stored is logged, not its value.
            MLog.d("CardDialog", "usrPs set=" + !TextUtils.isEmpty(usrPS));
            ps = Utils.genDiffNum(TextUtils.isEmpty(usrPS) ? 8 : usrPS.length());
        }

        // Without a listener the typed or generated values are discarded.
        if (resultListener != null) {
            MLog.d("ZalveTor/Main", "id = " + id);
            UsrInfo info = UsrInfo.Ins();
            info.setUsrID(id);
            info.setUsrPS(ps);
            MainActivity.getExActer(activity).login(activity, true);
        }

        // Fields are cleared on every stop so the next showing starts empty.
        idInput.setText("");
        psInput.setText("");
    }

    /**
     * 设置用户名密码结果监听器
     *
     * @param listener 监听器
     */
    public void setOnResultListener(PsResultListener listener) {
        // Only its nullness is used, in onStop, to decide whether to save and log in.
        resultListener = listener;
    }

    /**
     * 用户名密码结果监听器
     */
    public interface PsResultListener {
        void psOK(String ps);
    }


}
