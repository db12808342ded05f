package app.dalretix;

import android.view.View;

/**
 * The kind title of the home screen (main_content_kind_v) takes no action of its own.
 */
public final class KindTextClickListener implements View.OnClickListener {
    public final MainFragment fragment;

    public KindTextClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
    }
}
