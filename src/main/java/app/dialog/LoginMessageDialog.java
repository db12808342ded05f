/*
 * Shows a non-cancelable message dialog with up to two buttons. Its message and button texts must
 * be set in the public fields before the dialog is first shown, because onCreate reads them. The
 * left button, hidden when leftText is empty, sends a numbered message to the caller's handler
 * depending on UsrInfo state. The right button dismisses the dialog and ends the process. A single
 * LoginButtonClickListener serves both buttons and is detached in onStop.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import helper.ViewUtils;

import com.android.vod.hd.R;
import com.rendara.data.UsrInfo;
import com.rendara.utils.Utils;

public final class LoginMessageDialog extends Dialog {

    public final Context context;

    public TextView messageText;
    public Button leftButton, rightButton;
    public LoginButtonClickListener buttonListener;
    public String leftText, rightText, message;
    /**
     * Set by the caller; it is read only when the left button is clicked.
     */
    public Handler handler;

    public LoginMessageDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.login_msg_layout);
        // Back and outside touches cannot close it, so it closes only through a button or a direct
        // dismiss call.
        setCancelable(false);

        messageText = (TextView) findViewById(R.id.login_msg_text);
        leftButton = (Button) findViewById(R.id.login_msg_left_btn_v);
        rightButton = (Button) findViewById(R.id.login_msg_right_btn_v);

        ((ViewGroup) messageText.getParent()).setBackgroundResource(R.drawable.login_msg_root_bg);
        messageText.setText(message);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
        buttonListener = new LoginButtonClickListener(this);
        leftButton.setOnClickListener(buttonListener);
        rightButton.setOnClickListener(buttonListener);
        // With no left text, the right button loses its margins and the left button is removed
        // from the layout, leaving one button. The cast assumes the parent lays out with
        // LinearLayout.LayoutParams.
        if (TextUtils.isEmpty(leftText)) {
            ViewGroup.MarginLayoutParams lp = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            rightButton.setLayoutParams(lp);
            rightButton.invalidate();
            leftButton.setVisibility(View.GONE);
        } else {
            // Focus is requested in a posted runnable so that it runs once the view is attached.
            leftButton.post(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.requestFocus(leftButton, true, true);
                }
            });
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Clearing the back-reference makes any later click return early.
        if (null != buttonListener) {
            buttonListener.dialog = null;
            buttonListener = null;
        }
    }

    public static final class LoginButtonClickListener implements View.OnClickListener {

        public LoginMessageDialog dialog;

        public LoginButtonClickListener(LoginMessageDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (null == dialog) {
                return;
            }
            switch (v.getId()) {
                case R.id.login_msg_left_btn_v:
                    UsrInfo info = UsrInfo.Ins();
                    // The checks run in order, so isNeedPS wins over isNeedPay, and each of these
                    // cases dismisses the dialog after sending its message.
                    if (info.isNeedPS()) {
                        Utils.sendMsg(dialog.handler, 16);
                        dialog.dismiss();
                        break;
                    }
                    if (info.isNeedPay()) {
                        Utils.sendMsg(dialog.handler, 22);
                        dialog.dismiss();
                        break;
                    }
                    // Otherwise message 17 is sent only when leftText matches show_detail, and the
                    // dialog stays open. leftText is non-empty here because an empty one hides
                    // this button.
                    if (dialog.leftText.equals(dialog.context.getString(R.string.show_detail))) {
                        Utils.sendMsg(dialog.handler, 17);
                    }
                    break;
                case R.id.login_msg_right_btn_v:
                    dialog.dismiss();
                    System.exit(-1);
                    break;
            }
        }
    }
}
