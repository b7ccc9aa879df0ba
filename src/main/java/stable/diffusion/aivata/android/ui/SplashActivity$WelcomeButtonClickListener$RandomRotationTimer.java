package stable.diffusion.aivata.android.ui;

import android.os.CountDownTimer;

import stable.diffusion.aivata.android.model.WelSelectImageModel;

/**
 * Each tick highlights one random item and clears the previous one, giving about 20 ticks over
 * 4000 ms at 200 ms.
 */
public class SplashActivity$WelcomeButtonClickListener$RandomRotationTimer extends CountDownTimer {

    public final SplashActivity$WelcomeButtonClickListener listener;
    public final int[] lastSelectedIndex;

    public SplashActivity$WelcomeButtonClickListener$RandomRotationTimer(SplashActivity$WelcomeButtonClickListener listener, long millis, long interval, int[] lastSelectedIndex) {
        super(millis, interval);
        this.listener = listener;
        this.lastSelectedIndex = lastSelectedIndex;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Randomly select index between 0-8
        listener.splashActivity.selectedIndex = (int) (Math.random() * 9);

        // Create new selected item
        WelSelectImageModel selectedItem = new WelSelectImageModel();
        selectedItem.setSelect(true);
        selectedItem.setName(((WelSelectImageModel) listener.images.get(listener.splashActivity.selectedIndex)).getName());
        listener.images.set(listener.splashActivity.selectedIndex, selectedItem);

        // Cancel previous selection, unless this tick picked the same item again
        if (lastSelectedIndex[0] != -1 && lastSelectedIndex[0] != listener.splashActivity.selectedIndex) {
            WelSelectImageModel prevItem = new WelSelectImageModel();
            prevItem.setSelect(false);
            prevItem.setName(((WelSelectImageModel) listener.images.get(lastSelectedIndex[0])).getName());
            listener.images.set(lastSelectedIndex[0], prevItem);
        }

        lastSelectedIndex[0] = listener.splashActivity.selectedIndex;
        listener.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFinish() {
        if (listener.splashActivity.isFinishing()) {
            return;
        }

        // Show final selected image
        String imageUrl = listener.splashActivity.pickRandomStyleImage(((WelSelectImageModel) listener.images.get(listener.splashActivity.selectedIndex)).getName(), listener.configJson);
        listener.splashActivity.showNftImage(listener.nftView, imageUrl);

        // Show splash screen
        listener.splashActivity.showSplashImage(listener.overlayLayout, listener.splashImage, listener.contentLayout);
    }
}
