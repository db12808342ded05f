/*
 * Builds a focusable popup menu with search, filter, fav-history and language buttons for a
 * fragment hosted in a BaseActivity. One MainMenuClickListener handles all four. Search and
 * fav-history switch the activity to a new fragment, while filter and language open further popups
 * over a MainFragment. The menu popup is dismissed after every click, whichever button was
 * pressed.
 */
package app.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import app.dalretix.DalreTixFragment;
import app.dalretix.MainFragment;
import app.dalretix.SearchFragment;

import com.android.vod.hd.R;
import com.base.BaseActivity;
import com.base.BaseFragment;

public final class MainMenu {

    public Fragment fragment;
    public final PopupWindow popup;
    public BaseActivity activity;
    public MainMenuClickListener itemListener;

    /**
     * The fragment must be non-null and attached to a BaseActivity. A null fragment fails at the
     * getActivity call below.
     */
    public MainMenu(Fragment fragment) {
        if (null == fragment) {
            // The exception is created but not thrown.
            Throwable ex = new IllegalArgumentException("fragment params not null for MainMenuWindow Object");
        }
        this.fragment = fragment;
        activity = (BaseActivity) this.fragment.getActivity();
        View view = LayoutInflater.from(activity).inflate(R.layout.main_menu_layout, null);
        Button searchButton = (Button) view.findViewById(R.id.main_menu_search), filterButton = (Button) view.findViewById(R.id.main_menu_filter),
                dalreTixButton = (Button) view.findViewById(R.id.main_menu_fav_history), languageButton = (Button) view.findViewById(R.id.main_menu_language);

        itemListener = new MainMenuClickListener(this);
        searchButton.setOnClickListener(itemListener);
        filterButton.setOnClickListener(itemListener);
        dalreTixButton.setOnClickListener(itemListener);
        languageButton.setOnClickListener(itemListener);
        int width = (int) activity.getResources().getDimension(R.dimen.main_menu_window_width);
        popup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setTouchable(true);
        // The background drawable lets the focusable popup be dismissed by an outside touch.
        popup.setBackgroundDrawable(new BitmapDrawable());
    }

    public static final class MainMenuClickListener implements View.OnClickListener {

        public MainMenu menu;

        public MainMenuClickListener(MainMenu menu) {
            this.menu = menu;
        }

        @Override
        public void onClick(View v) {
            if (null == menu) {
                return;
            }
            Fragment fragment = null;
            switch (v.getId()) {
                case R.id.main_menu_fav_history:
                    fragment = new DalreTixFragment();
                    menu.activity.changeFragment((BaseFragment) fragment);
                    break;
                // Filter and language act only when the menu was built for a MainFragment. With
                // any other fragment they just close the menu.
                case R.id.main_menu_filter: {
                    fragment = menu.fragment;
                    if (fragment instanceof MainFragment) {
                        MainFragment mainFragment = (MainFragment) fragment;
                        // The FilterWindow is created once and cached on the fragment, so later
                        // clicks reuse it and its state.
                        if (null == mainFragment.filterDialog) {
                            mainFragment.filterDialog = new FilterWindow(mainFragment, mainFragment.messageHandler);
                        }
                        FilterWindow filterWindow = mainFragment.filterDialog;
                        filterWindow.popup.showAtLocation(mainFragment.getView(), Gravity.BOTTOM, 0, 0);
                        // After the window is shown at the bottom of the fragment's view, focus is
                        // moved into its category list through updateFocus, using the category
                        // root, list and adapter.
                        FilterWindow.updateFocus(null, null, filterWindow.categoryRoot, filterWindow.categoryRv,
                                filterWindow.categoryAdapter, null);
                    }
                    break;
                }
                case R.id.main_menu_search:
                    fragment = new SearchFragment();
                    menu.activity.changeFragment((BaseFragment) fragment);
                    break;
                case R.id.main_menu_language: {
                    fragment = menu.fragment;
                    if (fragment instanceof MainFragment) {
                        MainFragment mainFragment = (MainFragment) fragment;
                        // A new LanguageMenu is built on each click, and its dismiss listener
                        // clears it after it closes, so it is never reused.
                        LanguageMenu languageMenu = new LanguageMenu(mainFragment);
                        languageMenu.popup.showAtLocation(mainFragment.getView(), Gravity.CENTER, 0, 0);
                    }
                    break;
                }
            }

            // This runs for every id, including unmatched ones, so any click closes the menu.
            menu.popup.dismiss();
        }
    }
}
