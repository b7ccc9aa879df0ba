/*
 * Forwards an Admob earned reward to AdManager as a successful reward with the item's type and
 * amount, then logs the amount.
 */
package app.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public class AdmobRewardListener implements com.google.android.gms.ads.OnUserEarnedRewardListener {
    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        AdManager.getInstance().notifyReward(AdProvider.Admob, true,
            rewardItem.getType(), rewardItem.getAmount());
        AppLog.logDebug("Admob onUserEarnedReward: " + rewardItem.getAmount());
    }
}
