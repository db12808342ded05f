package app.vod.ui;

public final class KindRestoreRunnable implements Runnable {
    public final KindAdapter adapter;
    public final int kindIndex;

    public KindRestoreRunnable(KindAdapter adapter) {
        this.adapter = adapter;
        this.kindIndex = 0;
    }

    /**
     * kindIndex is always 0, so this selects the first kind. selectedIndex is stored even when
     * itemCount is 0.
     */
    public final void run() {
        KindAdapter kindAdapter = this.adapter;
        int targetIndex = this.kindIndex;
        kindAdapter.selectedIndex = targetIndex;
        if (kindAdapter.itemCount > 0) {
            // At this focusability value only the text colour changes and no focus is requested.
            boolean isFocusable = kindAdapter.parent.getDescendantFocusability() == 393216;
            if (isFocusable) {
                kindAdapter.highlightSelected();
            } else {
                kindAdapter.scrollToAndFocus(targetIndex);
            }
        }
    }
}
