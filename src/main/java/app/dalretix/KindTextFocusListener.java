package app.dalretix;

import android.view.View;

/**
 * The kind title of the home screen (main_content_kind_v) takes no action of its own.
 */
public final class KindTextFocusListener implements View.OnFocusChangeListener {
    public final MainFragment fragment;

    public KindTextFocusListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
    }
}
