/*
 * Click listener that asks the given MainFragment to show its popup.
 */
package app.dalretix;

import android.view.View;

public final class HomeClickListener implements View.OnClickListener {
    public final MainFragment homeFragment;

    public HomeClickListener(MainFragment homeFragment) {
        super();
        this.homeFragment = homeFragment;
    }

    @Override
    public void onClick(View v) {
        homeFragment.showPopup();
    }
}
