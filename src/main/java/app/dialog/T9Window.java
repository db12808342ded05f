/*
 * Shows a five-key directional keypad popup for a SearchFragment and turns D-pad and Enter presses
 * into search input. The constructor collects the five text views in a fixed order, attaches a
 * T9KeyListener to the root view and asks for focus on it in a posted runnable. On each key down,
 * the listener reads the text of the view for that direction and shows the matching highlighted
 * background. It then looks the text up in the fragment's active key table, passes a match to
 * onKeyPressed and sends MSG_POPUP_DISMISS to the fragment's handler.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.dalretix.SearchFragment;
import helper.ViewUtils;

import com.android.vod.hd.R;
import com.rendara.utils.Utils;

public final class T9Window {

    /**
     * The order is 0 center, 1 left, 2 up, 3 right, 4 down, and onKey relies on it.
     */
    public TextView[] digitViews;
    public View view;
    public PopupWindow popup;

    public final int leftOffset, topOffset;

    public SearchFragment fragment;
    public T9KeyListener keyListener;

    public T9Window(SearchFragment fragment) {
        Context context = fragment.getActivity();
        this.fragment = fragment;
        view = LayoutInflater.from(context).inflate(R.layout.t9_window, null);
        leftOffset = (int) context.getResources().getDimension(R.dimen.t9_window_lOffset);
        topOffset = (int) context.getResources().getDimension(R.dimen.t9_window_tOffset);
        digitViews = new TextView[5];
        digitViews[0] = (TextView) view.findViewById(R.id.t9_center_v);
        digitViews[1] = (TextView) view.findViewById(R.id.t9_left_v);
        digitViews[2] = (TextView) view.findViewById(R.id.t9_up_v);
        digitViews[3] = (TextView) view.findViewById(R.id.t9_right_v);
        digitViews[4] = (TextView) view.findViewById(R.id.t9_down_v);
        keyListener = new T9KeyListener(this);
        // Keys are delivered to the root view, so the root view, not a child, must hold focus,
        // which the posted request below provides.
        view.setOnKeyListener(keyListener);

        Resources resources = fragment.getResources();
        popup = new PopupWindow(view, (int) resources.getDimension(R.dimen.t9_window_width),
                (int) resources.getDimension(R.dimen.t9_window_height));
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.requestFocus(view, true, true);
            }
        });
    }

    public static final class T9KeyListener implements View.OnKeyListener {

        public T9Window keypad;

        public T9KeyListener(T9Window keypad) {
            this.keypad = keypad;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (null == keypad) {
                return false;
            }
            // Only key-down events act, so a press and release input a digit once.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            // Any key other than the five handled below leaves digit empty, so nothing is input
            // and no message is sent.
            String digit = "";
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    digit = keypad.digitViews[0].getText().toString();
                    keypad.view.setBackgroundResource(R.drawable.bg_t9_middle);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    digit = keypad.digitViews[1].getText().toString();
                    keypad.view.setBackgroundResource(R.drawable.bg_t9_left);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    digit = keypad.digitViews[3].getText().toString();
                    keypad.view.setBackgroundResource(R.drawable.bg_t9_right);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    digit = keypad.digitViews[4].getText().toString();
                    // When the down view is empty, its background is not changed, and since digit
                    // stays empty nothing else happens either.
                    if (!TextUtils.isEmpty(digit)) {
                        keypad.view.setBackgroundResource(R.drawable.bg_t9_down);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    digit = keypad.digitViews[2].getText().toString();
                    keypad.view.setBackgroundResource(R.drawable.bg_t9_up);
                    break;
            }
            if (!TextUtils.isEmpty(digit)) {
                String[] digits = null;
                // inputType 0 selects pinyinKeys; any other value selects zhuyinKeys.
                int position = 0 == keypad.fragment.inputType ? 0 : 1;
                digits = position == 0 ? keypad.fragment.pinyinKeys : keypad.fragment.zhuyinKeys;
                // Only the first matching entry is input, with its index. If none matches nothing
                // is input, but MSG_POPUP_DISMISS is still sent.
                for (int i = 0, length = digits.length; i < length; ++i) {
                    if (digits[i].equals(digit)) {
                        // onKeyPressed gets a null view, the matched text and its index in the
                        // active table. For example, a match at digits[3] passes 3.
                        keypad.fragment.onKeyPressed(null, digit, i);
                        break;
                    }
                }
                Utils.sendMsg(keypad.fragment.handler, SearchFragment.MSG_POPUP_DISMISS, 300L);
            }
            // Always returns false, so the view's default key handling still runs after each
            // press.
            return false;
        }
    }
}
