package stable.diffusion.aivata.android.ui;

import android.os.CountDownTimer;

/**
 * One-shot delay between the grid selection and showSplashImage; ticks do nothing.
 */
public class SplashActivity$WelcomeItemClickListener$SelectionCountDownTimer extends CountDownTimer {

    public final SplashActivity$WelcomeItemClickListener listener;

    public SplashActivity$WelcomeItemClickListener$SelectionCountDownTimer(
        SplashActivity$WelcomeItemClickListener listener,
        long millis,
        long interval
    ) {
        super(millis, interval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // No action needed during countdown
    }

    @Override
    public void onFinish() {
        // Skips view changes once the activity is closing.
        if (listener.splashActivity.isFinishing()) {
            return;
        }

        // Show splash screen
        listener.splashActivity.showSplashImage(listener.overlayLayout, listener.splashImage, listener.contentLayout);
    }
}
