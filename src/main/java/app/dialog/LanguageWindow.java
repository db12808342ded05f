/*
 * Shows a popup list of languages for MainActivity and, when one is clicked, saves its tag and
 * recreates the activity. The constructor builds the list, ties a LanguageSelectListener to it,
 * loads the tags from the lang_tag array resource and registers release as the popup's dismiss
 * listener. release drops the links between this window, its listener, the adapter's listeners and
 * the activity; afterwards popup is null, so a new window must be built to show the menu again.
 */
package app.dialog;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.zalvetor.MainActivity;

import java.util.ArrayList;

import app.vod.ui.LanguageMenuAdapter;
import listener.RvItemListener;
import helper.ViewUtils;

public final class LanguageWindow {
    public PopupWindow popup;
    public MainActivity activity;
    /**
     * Indexed by list position, so the array's order has to match the adapter's item order.
     */
    public String []langTags;//在资源文件中定义
    public LanguageMenuAdapter languageAdapter;
    public LanguageSelectListener languageListener;

    public LanguageWindow(MainActivity activity) {
        if (activity == null) {
            new IllegalArgumentException("activity params not null for LangWindow Object");
        }

        this.activity = activity;//这里的activity就是MainActivity
        LayoutInflater flr = LayoutInflater.from(activity);
        View contentVw = flr.inflate(R.layout.resolution_menu_layout, null);//语言选择界面
        RecyclerView languageRv = contentVw.findViewById(R.id.resolution_rv);
        // Vertical list with a bottom gap after each row.
        languageRv.addItemDecoration(new LanguageItemDecoration(activity));//设置item之间的间隔
        languageRv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        languageAdapter = new LanguageMenuAdapter(this.activity);
        languageRv.setAdapter(languageAdapter);
        // Kept in a field so release can cut its owner link.
        languageAdapter.addRvItemListener(languageListener = new LanguageSelectListener(this));

        Resources res = this.activity.getResources();
        langTags = res.getStringArray(R.array.lang_tag);
        // Fixed width from resources; the height wraps the list.
        int wdt = (int) res.getDimension(R.dimen.main_language_window_width);//值定义在资源文件
        popup = new PopupWindow(contentVw, wdt, WindowManager.LayoutParams.WRAP_CONTENT);//使用指定的宽度和自适应高度
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Any dismissal runs release.
        popup.setOnDismissListener(this::release);
    }

    /**
     * Each listener's owner is set to null, and LanguageSelectListener's own null check then makes
     * a late click do nothing.
     */
    public final void release() {
        //取消与activity的关联
        popup.dismiss();
        activity = null;
        popup = null;
        langTags = null;
        LanguageMenuAdapter adapter = languageAdapter;
        if (adapter != null) {
            LanguageMenuAdapter.LanguageClickListener clickListener = adapter.clickListener;
            if (clickListener != null) {
                clickListener.owner = null;
                adapter.clickListener = null;
            }
            LanguageMenuAdapter.LanguageKeyListener keyListener = adapter.keyListener;
            if (keyListener != null) {
                keyListener.owner = null;
                adapter.keyListener = null;
            }
            LanguageMenuAdapter.LanguageFocusListener focusListener = adapter.focusListener;
            if (focusListener != null) {
                focusListener.owner = null;
                adapter.focusListener = null;
            }
            // The adapter's listener list is cleared and dropped as well.
            ArrayList items = adapter.listeners;
            if (items != null) {
                items.clear();
                adapter.listeners = null;
            }
            languageAdapter = null;
        }
        if (languageListener != null) {
            languageListener.owner = null;
            languageListener = null;
        }
    }

    /**
     * 点击某一语言
     */
    public static final class LanguageSelectListener implements RvItemListener {
        public LanguageWindow owner;

        public LanguageSelectListener(LanguageWindow owner) {
            this.owner = owner;
        }

        @Override
        public void onItemSelected(int position) { }

        @Override
        public void onItemKey(int position, int keyCode) {

        }

        @Override
        public void onItemClick(View view, int position) {
            LanguageWindow languageWindow = owner;
            if (languageWindow == null) return;

            // Read before release, which sets langTags to null.
            String tag = languageWindow.langTags[position];
            // The sys entry is mapped to an empty string before saving; other tags are saved
            // unchanged.
            ViewUtils.saveLanguage(view.getContext(), tag.equals("sys") ? "" : tag);
            // Copied out first because release sets the activity field to null.
            final MainActivity activity = languageWindow.activity;
            languageWindow.release();

            if (activity != null) {
                activity.setActRestarted(true);
                //触发onCreate
                activity.recreate();
            }
        }
    }
}
