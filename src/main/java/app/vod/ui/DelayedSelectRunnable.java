package app.vod.ui;

/**
 * Carries a target and an index for posting; run calls setSelection only when enabled is true.
 */
public final class DelayedSelectRunnable implements Runnable {
    public final boolean enabled;
    public final int index;
    public final EpisodeListAdapter target;

    public DelayedSelectRunnable(EpisodeListAdapter target, int index) {
        enabled = false;
        this.target = target;
        this.index = index;
    }

    @Override
    public void run() {
        if (enabled) {
            target.setSelection(index);
        }
    }
}
