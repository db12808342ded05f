/*
 * Builds a focusable popup for a MainFragment that lists languages in a vertical RecyclerView and,
 * on a click, stores the chosen language and recreates the activity. The constructor wires a
 * FragmentLanguageMenuAdapter to a LanguageItemClickListener and sets up the PopupWindow. When the
 * popup closes, LanguageMenuDismissListener clears the references the menu and adapter hold.
 */
package app.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.vod.ui.FragmentLanguageMenuAdapter;
import listener.RvItemListener;
import app.dalretix.MainFragment;
import helper.ViewUtils;

import com.android.vod.hd.R;
import com.base.BaseActivity;

public final class LanguageMenu {

    public Fragment fragment;
    public BaseActivity activity;
    public PopupWindow popup;

    public LanguageItemClickListener itemListener;
    public FragmentLanguageMenuAdapter adapter;

    /**
     * The fragment must already be attached to a BaseActivity, because the activity is taken from
     * it and cast at once.
     */
    public LanguageMenu(MainFragment fragment) {
        this.fragment = fragment;
        activity = (BaseActivity) this.fragment.getActivity();
        View view = LayoutInflater.from(activity).inflate(R.layout.language_menu_layout, null);
        RecyclerView languageRv = (RecyclerView) view.findViewById(R.id.language_rv);
        languageRv.addItemDecoration(new LanguageItemDecoration(this.fragment.getContext()));
        languageRv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new FragmentLanguageMenuAdapter(this.fragment);
        languageRv.setAdapter(adapter);
        itemListener = new LanguageItemClickListener(this);
        adapter.addRvItemListener(itemListener);

        int width = (int) activity.getResources().getDimension(R.dimen.main_language_window_width);
        popup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setTouchable(true);
        // A background drawable is set so the focusable popup can be dismissed by touching outside
        // it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOnDismissListener(new LanguageMenuDismissListener(this));
    }

    public static final class LanguageItemClickListener implements RvItemListener {

        public LanguageMenu menu;

        public LanguageItemClickListener(LanguageMenu menu) {
            this.menu = menu;
        }

        @Override
        public void onItemSelected(int position) {
        }

        @Override
        public void onItemKey(int position, int keyCode) {
        }

        /**
         * param is the clicked position. menu is null once the popup has been dismissed, so a late
         * click does nothing.
         */
        @Override
        public final void onItemClick(View v, int param) {
            if (null == menu) {
                return;
            }
            FragmentLanguageMenuAdapter adapter = menu.adapter;
            String language;
            // An out-of-range position or a missing tag array gives null, which is saved the same
            // as "sys". For example, position 5 with languageCount 3 saves an empty value.
            if (param >= 0 && param < adapter.languageCount && null != adapter.languageTags) {
                language = adapter.languageTags[param];
            } else {
                language = null;
            }
            // "sys" selects the system language, stored as an empty value
            ViewUtils.saveLanguage(v.getContext(), language == null || language.equals("sys") ? "" : language);
            if (null != menu.activity) {
                menu.activity.setActRestarted(true);
                menu.activity.recreate();
            }
            // Dismissing runs LanguageMenuDismissListener, which nulls popup, adapter and this
            // listener's menu, so none may be used after this line.
            menu.popup.dismiss();
        }
    }
}
