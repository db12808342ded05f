package app.dalretix;

import android.view.KeyEvent;
import android.view.View;

/**
 * The kind title of the home screen (main_content_kind_v) takes no action of its own.
 */
public final class KindTextKeyListener implements View.OnKeyListener {
    public final MainFragment fragment;

    public KindTextKeyListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
