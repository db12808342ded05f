package app.dalretix;

import android.view.View;

import com.zalvetor.MainActivity;

/**
 * Opens a new DalreTixFragment. It does nothing without a callback, and the callback must be a
 * MainActivityCallback or the cast throws.
 */
public final class DalreTixClickListener implements View.OnClickListener {
    public final MainFragment homeFragment;

    public DalreTixClickListener(MainFragment homeFragment) {
        super();
        this.homeFragment = homeFragment;
    }

    @Override
    public void onClick(View v) {
        MainFragment.MainCallback callback = homeFragment.callback;
        if (callback != null) {
            DalreTixFragment fragment = new DalreTixFragment();
            ((MainActivity.MainActivityCallback) callback).mainActivity.changeFragment(fragment);
        }
    }
}
