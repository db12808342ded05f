/*
 * Runs when the language popup closes and nulls each reference between the LanguageMenu, its
 * adapter and their listeners, so none of them still points at the fragment, activity or views.
 */
package app.dialog;

import android.widget.PopupWindow;

import app.vod.ui.FragmentLanguageMenuAdapter;

public final class LanguageMenuDismissListener implements PopupWindow.OnDismissListener {

    public final LanguageMenu menu;

    public LanguageMenuDismissListener(LanguageMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onDismiss() {
        menu.fragment = null;
        menu.activity = null;
        menu.popup = null;
        FragmentLanguageMenuAdapter adapter = menu.adapter;
        // Each listener's owner back-reference is nulled before the listener itself, and the
        // listener list is cleared before it is dropped.
        if (null != adapter) {
            if (null != adapter.clickListener) {
                adapter.clickListener.owner = null;
                adapter.clickListener = null;
            }
            if (null != adapter.keyListener) {
                adapter.keyListener.owner = null;
                adapter.keyListener = null;
            }
            if (null != adapter.focusListener) {
                adapter.focusListener.owner = null;
                adapter.focusListener = null;
            }
            adapter.recyclerView = null;
            adapter.languageNames = null;
            adapter.languageTags = null;
            if (null != adapter.listeners) {
                adapter.listeners.clear();
                adapter.listeners = null;
            }

            menu.adapter = null;
        }
        if (null != menu.itemListener) {
            // With menu nulled, any click that arrives after dismissal returns early in
            // onItemClick.
            menu.itemListener.menu = null;
            menu.itemListener = null;
        }
    }
}
