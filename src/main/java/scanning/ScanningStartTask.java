package scanning;

import android.animation.ValueAnimator;

import com.peldarel.scanning.library.ScanningView;

/**
 * Sweeps the view's light once across it, from its start outside the view to the far side.
 */
public final class ScanningStartTask implements Runnable {
    public static final long DURATION_MS = 800;
    public final ScanningView view;

    public ScanningStartTask(ScanningView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.animator != null && view.animator.isRunning()) {
            view.animator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(view.initialOffset, view.lightWidth);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(a -> {
            view.offset = (float) a.getAnimatedValue();
            view.invalidate();
        });
        view.animator = animator;
        animator.start();
    }
}
