package app.vod.ui;

public final class FocusRestoreTask implements Runnable {
    public final int position;
    public final MainKindAdapter owner;

    public FocusRestoreTask(MainKindAdapter kindAdapter) {
        this.owner = kindAdapter;
        position = 0;
    }

    /**
     * The target is always 0. When descendants are blocked, only the colour is applied.
     * selectedPosition is set even when the list is empty.
     */
    @Override
    public void run() {
        int count = this.owner.itemCount;
        int target = this.position;
        if (count > 0) {
            int focusability = this.owner.parent.getDescendantFocusability();
            // 393216 is ViewGroup.FOCUS_BLOCK_DESCENDANTS
            if (focusability == 393216) {
                this.owner.applySelectedColor();
            } else {
                this.owner.selectPosition(target);
            }
        }
        this.owner.selectedPosition = target;
    }


}
