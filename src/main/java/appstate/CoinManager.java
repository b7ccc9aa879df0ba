/*
 * Keeps a process-wide tally of coins and points, persisted through PrefsStore under the keys
 * "_coins" and "_points". Callers must call init with a Context before the load methods, because
 * those methods pass that context on to PrefsStore; saveState skips writing while the context is
 * null. Points are split into reward cycles of threshold points: getRewardCount gives the
 * completed cycles and the progress methods give the percentage through the current one.
 * Registered listeners are called only when notifyCoinsChanged is invoked.
 */
package appstate;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

public final class CoinManager {

	/**
	 * The holder class is initialized on first access, so the single instance is created lazily.
	 */
	public static final class InstanceHolder {
		public static final CoinManager INSTANCE = new CoinManager();

		public static CoinManager get() {
			return INSTANCE;
		}
	}

	public Context context;

	public int coins = 0;
	public int points = 0;
	public int threshold = 5000;

	public final ArrayList<OnCoinsChangeListener> listeners = new ArrayList<>();

	public void addCoins(int amount) {
		if (amount <= 0) {
			return;
		}
		coins = coins + amount;
		saveState();
	}

	public void addOnCoinsChangeListener(OnCoinsChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public int getRewardCount() {
		if (points < threshold) {
			return 0;
		}
		return points / threshold;
	}

	public int loadCoins() {
		coins = (int) PrefsStore.getValue(context, "_coins", 0);
		return coins;
	}

	public int getProgressPercent() {
		if (threshold <= 0) {
			return 0;
		}

		// With threshold 5000, points 12100 leave 2100, which gives 42. Points 100 give 2, raised
		// to 4 so that a small nonzero progress stays visible. Points 0, or exactly 5000, give 0.
		int value = points >= threshold ? points % threshold : points;
		float percentage = (value * 1.0f / threshold) * 100;
		if (percentage > 0 && percentage < 4) {
			return 4;
		}
		return (int) percentage;
	}

	public String getProgressText() {
		// The float text drops a trailing ".0" and otherwise keeps one or two decimals, so 42.0
		// becomes "42%" and 2.5 becomes "2.5%"; the formatting follows the device locale.
		float value = getProgressValue();
		String txValue = String.valueOf(value);
		if (txValue.contains(".")) {
			int decLen = txValue.substring(txValue.indexOf(".") + 1).length();
			if (decLen == 1) {
				if (txValue.substring(txValue.indexOf(".") + 1).equals("0")) {
					txValue = String.valueOf((int) value);
				} else {
					txValue = String.format(Locale.getDefault(), "%.1f", value);
				}
			} else {
				txValue = String.format(Locale.getDefault(), "%.2f", value);
			}
		}
		return String.format(Locale.getDefault(), "%s%%", txValue);
	}

	public final float getProgressValue() {
		if (threshold <= 0) {
			return 0f;
		}

		float value = points >= threshold ? points % threshold : points;
		return (value * 1.0f / threshold) * 100;
	}

	public int loadPoints() {
		points = (int) PrefsStore.getValue(context, "_points", 0);
		return points;
	}

	public static CoinManager getInstance() {
		return CoinManager.InstanceHolder.get();
	}

	public void init(Context ctx) {
		this.context = ctx;
		coins = loadCoins();
		points = loadPoints();
		if (!(boolean) PrefsStore.getValue(ctx, "first_use_coins", false)) {
			PrefsStore.putValue(context, "first_use_coins", true);
			addCoins(0);
		}
	}

	public void notifyCoinsChanged() {
		for (OnCoinsChangeListener listener : listeners) {
			listener.onCoinsChanged(coins, points);
		}
	}

	public boolean removeOnCoinsChangeListener(OnCoinsChangeListener listener) {
		return listeners.remove(listener);
	}

	public final void saveState() {
		if (context != null) {
			PrefsStore.putValue(context, "_coins", coins);
			PrefsStore.putValue(context, "_points", points);
		}
	}

	public void setCoins(int amount) {
		coins = amount;
		if (coins <= 0) {
			coins = 0;
		}
		saveState();
	}

	public void setThreshold(int t) {
		threshold = t;
	}

	public void setPoints(int points) {
		this.points = points;
		if (this.points <= 0) {
			this.points = 0;
		}
		saveState();
	}

	public interface OnCoinsChangeListener {
		void onCoinsChanged(int coins, int points);
	}
}
