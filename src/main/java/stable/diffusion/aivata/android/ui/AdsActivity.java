/*
 * Base class for ad-aware screens. Each time one starts, AdManager drops the listeners and
 * activity registered by the previous screen, the subclass registers its own through initAds, and
 * then this activity becomes the current one.
 */
package stable.diffusion.aivata.android.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;

public abstract class AdsActivity extends AppCompatActivity {
    public abstract void initAds();

    public boolean isAdsEnabled() {
        return AdManager.getInstance().isRewardReady();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        AdManager.getInstance().clearListeners();
        AdManager.getInstance().clearActivity();
        this.initAds();
        AdManager.getInstance().setActivity(this);
    }
}
