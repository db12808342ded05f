/*
 * On click, opens a new SearchFragment through the host activity, but only when the MainFragment
 * has a callback. That callback must be a MainActivityCallback or the cast throws.
 */
package app.dalretix;

import android.view.View;

import com.zalvetor.MainActivity;

public final class SearchClickListener implements View.OnClickListener {
    public final MainFragment homeFragment;

    public SearchClickListener(MainFragment homeFragment) {
        super();
        this.homeFragment = homeFragment;
    }

    @Override
    public void onClick(View v) {
        MainFragment.MainCallback callback = homeFragment.callback;
        if (callback != null) {
            SearchFragment fragment = new SearchFragment();
            ((MainActivity.MainActivityCallback) callback).mainActivity.changeFragment(fragment);
        }
    }
}
