package base;

import android.app.Dialog;
import android.content.Context;

import com.android.vod.hd.R;

/**
 * A dialog of the app's own look: no title, the window drawn by the layout.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.Dialog);
    }
}
