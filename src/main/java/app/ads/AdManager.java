/*
 * Runs rewarded and interstitial ads from AdMob and AppLovin MAX through one shared instance, and
 * moves across the configured ad units when a load fails. Callers set it up with init, setAdUnits
 * and setActivity before loading or showing, and many paths return early or log an error when the
 * context, the activity or a matching ad unit is missing. Each provider has a ProviderState record
 * whose init and load timestamps and counters decide whether its SDK counts as initialized,
 * whether a load is in flight, and what goes into the JSON debug logs. Load results come back
 * through recordLoadSuccess, recordLoadFailure, onCommonAdLoadFailed and onCommonAdLoadSuccess,
 * which move currentAdUnit and notify the registered AdEventListeners, posting to the handler when
 * called off the main thread.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ad 管理
 */
public class AdManager {
    /**
     * One callback object is shared by every AdMob rewarded ad; onAdmobRewardLoaded attaches it
     * before the ad is queued.
     */
    private final FullScreenContentCallback admobFullScreenCallback = new AdmobFullScreenCallback();
    /**
     * Set only by init; SDK init, ad loads, getSdkSettings and the network-state lookup all read
     * it, so init must run before any of them.
     */
    private Context context;
    /**
     * Set by setActivity and cleared by clearActivity; loadProviderAd, showAdmobReward and
     * showMaxReward stop early while it is null, and MAX ads capture whatever value it holds when
     * they are created.
     */
    private Activity activity;

    /**
     * Returns the single instance built when InstanceHolder is first initialized; initAdmobSdk
     * also reaches provider state through this accessor.
     */
    public static AdManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Queue of loaded AdMob rewarded ads. showAdmobReward shows the head, removeShowingRewardAd
     * drops the one being shown, and isRewardReady treats a non-empty queue as ready for the Admob
     * provider.
     */
    private final ArrayList<RewardedAd> admobRewardAds = new ArrayList<>();

    /**
     * When true, loadMaxReward skips the real MAX request once AppLovin's watchedCount is above 1
     * and reports a failure instead.
     */
    private boolean isLimitRetry = false;


    /**
     * Filled lazily by getProviders; getProviderState searches it and throws for any provider that
     * has no entry.
     */
    private final List<ProviderState> providers = new ArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton. Delayed
     * AdMob retries and off-main-thread listener notifications are posted to it, so they reach the
     * main thread only if the instance was first touched there.
     */
    private final Handler handler = new Handler();
    /**
     * Passed as the show flag to loadProviderAd and showMaxReward; when false, the initialized
     * AppLovin path loads nothing and showMaxReward returns AD_ERROR without acting.
     */
    private boolean showOnLoad = true;
    /**
     * addListener keeps entries unique, and each notify loop skips null entries.
     */
    private final ArrayList<AdEventListener> listeners = new ArrayList<>();
    /**
     * List order is the fallback order: index 0 is the default unit, getFollowingAdUnit cycles
     * forward with wrap-around, and getNextAdUnit switches between the first two entries.
     */
    private final ArrayList<AdUnitModel> adUnits = new ArrayList<>();

    /**
     * Feeds buildUserId, whose result is the AppLovin user identifier and the AdMob server-side
     * verification user id.
     */
    private String authUserId;
    /**
     * Set by showAdmobReward just before an AdMob rewarded ad is shown, so removeShowingRewardAd
     * can later take that exact ad out of the queue.
     */
    public RewardedAd showingRewardAd;

    /**
     * Copies the given references into the field list, so later changes to the caller's list have
     * no effect here. currentAdUnit is left as it was; if that unit is not in the new list,
     * indexOf gives -1 and getFollowingAdUnit restarts at index 0 (-1 + 1).
     */
    public void setAdUnits(ArrayList<AdUnitModel> models) {
        adUnits.clear();
        adUnits.addAll(models);
    }

    public void setAuthUserId(String id) {
        authUserId = id;
        AppLog.logDebug("AuthUserId: " + id);
    }


    /**
     * Holds the raw value; buildCustomData encodes it only when it is used.
     */
    private String customData;
    /**
     * Tracks whether setCustomData was ever called, separately from the value. After any call,
     * even with null, custom data is added to AdMob verification options and to MAX showAd.
     */
    private boolean hasCustomData = false;

    public void setCustomData(String customData) {
        hasCustomData = true;
        this.customData = customData;
    }

    /**
     * Encodes the stored custom data through AdUtils.getEncodedId each time it is needed, rather
     * than caching the result.
     */
    private String buildCustomData() {
        return AdUtils.getEncodedId(customData);
    }

    /**
     * Builds the reward user id from the context, authUserId and googleAdId, so it only holds
     * current values once init and setAuthUserId have run.
     */
    private String buildUserId() {
        return AdUtils.getRewardUserId(context, authUserId, googleAdId);
    }

    /**
     * The JVM creates INSTANCE when this holder class is first initialized. The handler and other
     * field initializers of AdManager therefore run at that moment, on whichever thread makes the
     * first call.
     */
    public static class InstanceHolder {
        public static final AdManager INSTANCE = new AdManager();

        public static AdManager get() {
            return INSTANCE;
        }
    }

    /**
     * Stores the bridge, context and advertising id, hands them to the bridge's onAction, then
     * sets AppLog's debug flag and logs the AdMob app id found in the manifest.
     */
    public void init(Context context, String adId, AdBridge listener, boolean debug) {
        this.eventListener = listener;
        this.context = context;
        googleAdId = adId;
        if (listener != null) {
            listener.onAction(context, adId, debug);
        }
        AppLog.debugEnabled = debug;
        AppLog.logDebug("AdManager init: google adid= " + googleAdId);
        printAdmobAppId();
    }

    /**
     * Stamps startInitTime before calling MobileAds.initialize. initProvider treats startInitTime
     * > 0 with initCompleteTime == 0 as "still initializing" and returns SDK_INIT until the
     * completion time is written.
     */
    public void initAdmobSdk(AdmobInitListener listener) {
        getInstance().getProviderState(AdProvider.Admob).startInitTime = System.currentTimeMillis();
        MobileAds.initialize(context, listener);
    }

    /**
     * The start time is stamped even when there is no AppLovin ad unit; in that case no SDK call
     * happens, the listener is not handed to anything, and the state keeps a start time with no
     * completion time.
     */
    public void initAppLovinSdk(AppLovinInitListener listener) {
        AppLog.logDebug("Start init applovin sdk.");
        getAppLovinProvider().startInitTime = System.currentTimeMillis();
        AdUnitModel adUnitModel = getAdUnit(AdProvider.AppLovin);
        if (adUnitModel != null) {
            AppLovinSdk sdk = AppLovinSdk.getInstance(adUnitModel.sdkKey, getSdkSettings(), context);
            // The mediation provider and user identifier are set on the SDK instance before
            // initializeSdk is called.
            sdk.setMediationProvider("max");
            sdk.setUserIdentifier(buildUserId());
            sdk.initializeSdk(listener);
        }
    }

    /**
     * AdMob comes first: a non-null admobInterstitial counts as ready because it is only assigned
     * in onAdLoaded and set back to null on dismissal or show failure. A MAX interstitial must
     * also report isReady.
     */
    public boolean isInterstitialReady() {
        boolean result = false;
        if (admobInterstitial != null) {
            result = true;
        } else if (maxInterstitial != null && maxInterstitial.isReady()) {
            result = true;
        }
        return result;
    }



    /**
     * Consecutive MAX interstitial load failures; it sets the backoff delay and is reset to 0 on a
     * successful load.
     */
    private int retryCount;

    /**
     * Skips the AdMob request only when a MAX interstitial is already ready; loadAdmobInterstitial
     * returns on its own if an AdMob ad is held, and falls back to creating a MAX interstitial if
     * the AdMob load fails.
     */
    public void preloadInterstitial() {
        if (maxInterstitial == null || !maxInterstitial.isReady()) {
            loadAdmobInterstitial();
        }
    }

    /**
     * Uses the same priority as isInterstitialReady. The activity argument is used only for AdMob;
     * a MAX interstitial shows with the activity it was created with.
     */
    public void showInterstitial(Activity activity) {
        if (admobInterstitial != null) {
            admobInterstitial.show(activity);
        } else if (maxInterstitial != null && maxInterstitial.isReady()) {
            maxInterstitial.showAd();
        } else {
            AppLog.logDebug("The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Readiness depends only on currentAdUnit's provider: IronSource, Unity and a null
     * currentAdUnit all give false.
     */
    public boolean isRewardReady() {
        boolean result = false;
        if (currentAdUnit != null) {
            switch (currentAdUnit.provider) {
                case AppLovin:
                    result = maxRewardedAd != null && maxRewardedAd.isReady();
                    break;
                case IronSource:
                    break;
                case Admob:
                    result = !admobRewardAds.isEmpty();
                    break;
            }
        }
        return result;
    }

    public boolean isRetryMode() {
        return retryMode;
    }

    /**
     * The retry flag is only handed to the load callback. When there is no Admob ad unit, nothing
     * is requested and the provider's loading flag is not touched.
     */
    private void loadAdmobRewardAd(boolean retry) {
        // A 60-second HTTP timeout is set for rewarded ads only; interstitial requests use the
        // default builder.
        AdRequest adRequest = new AdRequest.Builder()
                .setHttpTimeoutMillis(60000)
                .build();
        AdUnitModel adUnitModel = getAdUnit(AdProvider.Admob);
        if (adUnitModel != null) {
            String rewardUnitId = adUnitModel.rewardUnitId;
            AppLog.logDebug("reward_unit: " + rewardUnitId);
            final AdmobRewardLoadCallback loadCallback = new AdmobRewardLoadCallback(retry);
            RewardedAd.load(
                    context,
                    rewardUnitId,
                    adRequest,
                    loadCallback);
            // Marks Admob as loading so that loadProviderAd and showAdmobReward do not start a
            // second request; recordLoadResult clears the flag.
            recordStartLoad(AdProvider.Admob);
        }
    }

    public void loadAdmobRewardAdSimple() {
        loadAdmobRewardAd(false);
    }

    public void retryLoadAdmobReward() {
        AppLog.logDebug("start load admob reward in retry mode");
        // Waits 15,000 ms on the shared handler, then loads with retry = true.
        handler.postDelayed(() -> loadAdmobRewardAd(true), 15 * 1000);
    }

    /**
     * Does nothing while an AppLovin load is in flight, or when the MAX ad is missing or already
     * ready, so a ready ad is never replaced.
     */
    public void loadMaxReward() {
        if (getAppLovinProvider().loading) {
            AppLog.logWarning("Max ad is loading.");
        } else {
            // getMaxRewardedAd attaches a new AppLovinRewardListener on every call, so
            // maxRewardListener below is the listener just attached to this ad.
            MaxRewardedAd rewardedAd = getMaxRewardedAd();
            if (rewardedAd == null || rewardedAd.isReady()) {
                AppLog.logWarning("loadMaxReward canceled: maxRewardedAd is null or maxRewardedAd is ready.");
            } else {
                if (isLimitRetry) {
                    // Example: with watchedCount 2 no request is made; the timeout starts, a load
                    // is recorded and a failure is passed straight to the listener, so the normal
                    // failure handling runs. With watchedCount 1 a real loadAd is made.
                    if (getAppLovinProvider().watchedCount > 1) {
                        maxRewardListener.startTimeout();
                        recordStartLoad(AdProvider.AppLovin);
                        maxRewardListener.onAdLoadFailed("", new EmptyMaxError());
                    } else {
                        rewardedAd.loadAd();
                        maxRewardListener.startTimeout();
                        recordStartLoad(AdProvider.AppLovin);
                    }
                } else {
                    rewardedAd.loadAd();
                    maxRewardListener.startTimeout();
                    recordStartLoad(AdProvider.AppLovin);
                }
            }
        }


    }

    /**
     * Falls back to the first ad unit when none is current, and skips the request while that
     * provider is already loading. recordWatchedAd calls this after each watched ad to refill the
     * queue.
     */
    public void loadRewardAd() {
        if (currentAdUnit == null) {
            currentAdUnit = getFirstAdUnit();
            AppLog.logWarning("loadRewardAd to first,");
        }
        if (currentAdUnit == null) {
            AppLog.logError("loadRewardAd failed.");
        } else {
            ProviderState state = getProviderState(currentAdUnit.provider);
            if (state.loading) {
                AppLog.logWarning(String.format(Locale.getDefault(), "%s is loading.", state.provider.name()));
            } else {
                AppLog.logDebug("loadRewardAd: " + currentAdUnit.provider.name());
                loadRewardAdFor(currentAdUnit.provider);
            }
        }


    }

    public void loadRewardAdFor(AdProvider provider) {
        loadProviderAd(provider, showOnLoad);
    }

    /**
     * AppLovin: an SDK that is missing or not yet initialized gets initialized and loads from the
     * callback; an initialized SDK loads only when show is true. Admob: see below. Any other
     * provider is ignored.
     */
    private void loadProviderAd(AdProvider provider, boolean show) {
        if (activity == null) {
            return;
        }
        if (provider == AdProvider.AppLovin) {
            AppLovinSdk sdk = getAppLovinSdk();
            if (sdk == null || !sdk.isInitialized()) {
                initAppLovinSdk(new AppLovinInitListener() {
                    @Override
                    public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                        super.onSdkInitialized(appLovinSdkConfiguration);
                        loadMaxReward();
                    }
                });
                return;
            } else if (show) {
                loadMaxReward();
            }
        }

        if (provider == AdProvider.Admob) {
            ProviderState admob = getAdmobProvider();
            // Initialized means completion came after the start. Example: start 1000 and complete
            // 1800 gives 800 > 0, so it counts as initialized. While init is pending, complete is
            // 0 and the difference is negative, so the else branch calls initAdmobSdk.
            boolean initialized = (admob.initCompleteTime - admob.startInitTime) > 0;
            if (initialized) {
                // Requests only when the queue is empty and no request is in flight, which keeps
                // at most one preloaded AdMob ad from this path.
                if (admobRewardAds.isEmpty() && !getAdmobProvider().loading) {
                    loadAdmobRewardAd(false);
                }
            } else {
                // Once init completes, the load runs without checking the queue or the loading
                // flag.
                initAdmobSdk(new AdmobInitListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        super.onInitializationComplete(initializationStatus);
                        onAdmobInitDone();
                        loadAdmobRewardAd(false);
                    }
                });
            }
        }
    }

    /**
     * Builds a new MaxInterstitialAd on each call, bound to the current activity. The listener is
     * bound before loadAd so the first load result is received; this is the fallback after an
     * AdMob interstitial fails to load or show.
     */
    private void createMaxInterstitial() {
        AdUnitModel adUnitModel = getAdUnit(AdProvider.AppLovin);
        if (adUnitModel == null) {
            AppLog.logError("adUnitModel is null");
        } else {
            String interstitialUnitId = adUnitModel.interstitialUnitId;
            maxInterstitial = new MaxInterstitialAd(interstitialUnitId, getAppLovinSdk(), activity);
            bindMaxInterstitialListener();
            maxInterstitial.loadAd();
        }

    }

    private MaxInterstitialAd maxInterstitial;

    /**
     * The same listener receives clicks and closes from both AdMob and MAX interstitials.
     */
    public void setInterstitialListener(AdClickListener listener) {
        interstitialListener = listener;
    }

    private AdClickListener interstitialListener = null;
    private InterstitialAd admobInterstitial;

    /**
     * Returns null on an empty list, so callers must check for null.
     */
    public AdUnitModel getFirstAdUnit() {
        return adUnits.isEmpty() ? null : adUnits.get(0);
    }

    /**
     * Cycles forward with wrap-around. Example: with three units and current at index 2, it
     * returns index 0; with current not in the list, indexOf gives -1, so it returns index 0.
     */
    public AdUnitModel getFollowingAdUnit() {
        if (adUnits.isEmpty()) {
            return null;
        } else {
            if (currentAdUnit == null) {
                return adUnits.get(0);
            } else {
                int index = adUnits.indexOf(currentAdUnit);
                int nextIndex = index + 1;
                if (nextIndex < adUnits.size()) {
                    return adUnits.get(nextIndex);
                } else {
                    return adUnits.get(0);
                }
            }
        }
    }


    /**
     * Always clears loading and stamps the completion time. A success increments pendingCount
     * (loaded, not yet watched) and successCount and notifies listeners; the first success also
     * logs a first-load record. A failure is only logged.
     */
    public synchronized void recordLoadResult(AdProvider provider, boolean success, String error) {
        ProviderState state = getProviderState(provider);
        state.completeLoadTime = System.currentTimeMillis();
        state.loading = false;
        if (success) {
            if (state.successCount == 0) {
                state.firstLoadTime = state.completeLoadTime;
                logFirstLoadResult(state, success, "");
            }
            state.pendingCount++;
            state.successCount++;
            notifyListenersProviderChanged(provider);
        }
        logLoadResult(state, success, error);
    }

    public synchronized void recordLoadFailure(AdProvider provider, String error) {
        recordLoadResult(provider, false, error);
    }

    /**
     * If a show is waiting, the flag is cleared first and then a show is tried through
     * initCurrentProvider. onAdLoaded goes to listeners only when that returns AD_OK.
     */
    public synchronized void recordLoadSuccess(AdProvider provider) {
        recordLoadResult(provider, true, "");
        if (waitingToShow) {
            resetWaiting();
            if (initCurrentProvider() == AdLoadState.AD_OK) {
                for (AdEventListener listener : listeners) {
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
                AppLog.logDebug("waiting ad success, show ad now");
            } else {
                AppLog.logError("Ad loaded but show failed.");
            }
        }
    }

    /**
     * pendingCount is floored at 0, so a watch with nothing pending leaves it at 0 and still adds
     * to watchedCount. The refill goes through loadRewardAd, which uses currentAdUnit rather than
     * the provider argument.
     */
    public synchronized void recordWatchedAd(AdProvider provider) {
        ProviderState state = getProviderState(provider);
        state.pendingCount = Math.max(0, state.pendingCount - 1);
        state.watchedCount++;
        notifyListenersProviderChanged(provider);
        if (provider == AdProvider.IronSource || provider == AdProvider.Admob || provider == AdProvider.AppLovin) {
            loadRewardAd();
        }
    }

    /**
     * Turned on by the first load failure and off again after any success or after the last unit
     * fails in retry mode; it selects which fallback rule onCommonAdLoadFailed uses.
     */
    private boolean retryMode = false;
    /**
     * Checked by recordLoadSuccess, which clears it before trying to show.
     */
    private boolean waitingToShow = false;

    /**
     * Every listener gets onAdReward. onAdDismissed follows only when notifyDismissed is set.
     */
    public synchronized void notifyReward(AdProvider provider, boolean notifyDismissed, String rewardType, int rewardAmount) {
        // Rewards are delivered on the calling thread under the instance lock; only the dismiss
        // notification is moved to the handler when called off the main thread.
        for (AdEventListener listener : listeners) {
            if (listener != null) {
                listener.onAdReward(provider, rewardType, rewardAmount);
            }
        }
        if (notifyDismissed) {
            notifyAdDismissed(provider);
        }
    }

    /**
     * The shared full-screen callback and the server-side verification options (user id, plus
     * custom data only when it was set) are attached before the ad is queued. recordLoadSuccess is
     * called last, so a waiting show finds the ad already in the queue.
     */
    public void onAdmobRewardLoaded(RewardedAd rewardedAd) {
        rewardedAd.setFullScreenContentCallback(admobFullScreenCallback);
        ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder();
        builder.setUserId(buildUserId());
        if (hasCustomData) {
            builder.setCustomData(buildCustomData());
        }
        rewardedAd.setServerSideVerificationOptions(builder.build());
        admobRewardAds.add(rewardedAd);
        AppLog.logDebug("Admob has successfully loadAd");
        recordLoadSuccess(AdProvider.Admob);
    }

    /**
     * Example with units [A, B, C]: A fails outside retry mode, so retry mode turns on and
     * getNextAdUnit picks B. B fails in retry mode; its index 1 is not the last index 2, so C is
     * picked. C fails; index 2 is the last, so retry mode turns off and every listener gets
     * onAdFailed.
     */
    public void onCommonAdLoadFailed() {
        AppLog.logDebug("onCommonAdLoadFailed: is retry mode " + isRetryMode());
        AdUnitModel nextAdUnit;
        if (isRetryMode()) {
            if (adUnits.indexOf(currentAdUnit) == adUnits.size() - 1) {
                AppLog.logWarning("notify onAllAdProviderFailedInRetryMode");
                disableRetryMode();
                for (AdEventListener listener : listeners) {
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                }
                nextAdUnit = null;
            } else {
                nextAdUnit = getFollowingAdUnit();
            }
        } else {
            enableRetryMode();
            // With no current unit getNextAdUnit returns null, so only an error is logged, yet
            // retry mode stays on for the next failure.
            nextAdUnit = getNextAdUnit();
        }
        if (nextAdUnit == null) {
            AppLog.logError("onAdLoadFailedAndRetry: retry failed");
        } else {
            currentAdUnit = nextAdUnit;
            loadRewardAdFor(nextAdUnit.provider);
        }
    }


    /**
     * Returns the first unit for the provider; later units for the same provider are not reached
     * by this lookup.
     */
    public AdUnitModel getAdUnit(AdProvider provider) {
        for (AdUnitModel model : adUnits) {
            if (model.provider == provider) {
                return model;
            }
        }
        return null;
    }

    /**
     * Compares with contains (equals) and returns false for a listener already present, so a
     * listener is never notified twice.
     */
    public boolean addListener(AdEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            return true;
        }
        return false;
    }

    /**
     * Runs the callbacks inline on the main thread and otherwise posts them to the handler;
     * listeners do not receive the provider.
     */
    private void notifyAdDismissed(AdProvider adProvider) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            for (AdEventListener listener : listeners) {
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdEventListener listener : listeners) {
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }
                }
            });
        }
    }

    /**
     * Delegates with an empty error string, which also sends onAdStateChanged for that provider.
     */
    public void logInitSdk(ProviderState state) {
        logInitSdkResult(state, "");
    }

    /**
     * Turning retry mode off means the next failure starts again from the getNextAdUnit rule.
     */
    public void onCommonAdLoadSuccess() {
        AppLog.logDebug("onCommonAdLoadSuccess: is retry mode " + isRetryMode());
        if (isRetryMode()) {
            disableRetryMode();
        }
    }

    /**
     * With two or more units, the first unit leads to the second and any other index (including -1
     * for a missing unit) leads to the first. A single unit returns itself, and a null current
     * unit returns null.
     */
    public AdUnitModel getNextAdUnit() {
        if (adUnits.isEmpty() || currentAdUnit == null) {
            return null;
        }
        if (adUnits.size() > 1) {
            if (adUnits.indexOf(currentAdUnit) == 0) {
                return adUnits.get(1);
            } else {
                return getFirstAdUnit();
            }
        } else {
            return adUnits.get(0);
        }
    }


    /**
     * Public and written by loadRewardAd, initCurrentProvider and onCommonAdLoadFailed; most
     * readiness, loading and fallback decisions read it.
     */
    public AdUnitModel currentAdUnit;

    /**
     * Set by init; goes into the reward user id and the "idfa" field of sent events.
     */
    public String googleAdId;

    /**
     * Receives JSON events through onMessage; while it is null, events are built but not sent or
     * not built at all.
     */
    public AdBridge eventListener;

    /**
     * Writes {"load_ad": {...}} to the debug log. If a put throws, the trace is printed and
     * whatever the outer object holds, possibly nothing, is logged.
     */
    public void logLoadResult(ProviderState state, boolean success, String error) {
        JSONObject json = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("ad_provider", state.provider.name());
            data.put("ad_start_load_time", state.startLoadTime);
            data.put("ad_complete_load_time", state.completeLoadTime);
            data.put("ad_success", success);
            data.put("ad_error", error);
            json.put("load_ad", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.logDebug(json.toString());
    }

    /**
     * sdk_ad_first_time is measured from SDK init start to the first successful load. Example:
     * init start 1000 and completion 4500 give 3500.
     */
    public void logFirstLoadResult(ProviderState state, boolean success, String error) {
        JSONObject json = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("ad_provider", state.provider.name());
            data.put("ad_start_load_time", state.startLoadTime);
            data.put("ad_complete_load_time", state.completeLoadTime);
            data.put("sdk_ad_first_time", state.completeLoadTime - state.startInitTime);
            data.put("ad_success", success);
            data.put("ad_error", error);
            json.put("load_first_ad", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.logDebug(json.toString());
    }

    /**
     * Listeners are notified before the log record is built, and the duration is initCompleteTime
     * minus startInitTime.
     */
    public void logInitSdkResult(ProviderState state, String error) {
        notifyListenersProviderChanged(state.provider);

        JSONObject json = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("ad_provider", state.provider.name());
            data.put("start_init_sdk_time", state.startInitTime);
            data.put("init_sdk_complete_time", state.initCompleteTime);
            data.put("init_sdk_duration", state.initCompleteTime - state.startInitTime);
            data.put("init_success", state.isInitSuccess());
            data.put("init_error", error);
            json.put("init_sdk", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.logDebug(json.toString());
    }

    /**
     * Removes the ad that was being shown from the queue and logs whether it was still there.
     */
    public void removeShowingRewardAd() {
        if (showingRewardAd != null) {
            boolean success = admobRewardAds.remove(showingRewardAd);
            showingRewardAd = null;
            AppLog.logWarning("removeShowingRewardAd: " + (success ? "success" : "failed"));
        }
    }

    /**
     * Uses the same threading rule as notifyAdDismissed, but passes the provider to each listener.
     */
    public void notifyAdClose(AdProvider provider) {
        AppLog.logDebug("eventAdClose: " + provider);
        if (Looper.getMainLooper() == Looper.myLooper()) {
            for (AdEventListener listener : listeners) {
                if (listener != null) {
                    listener.onAdClosed(provider);
                }
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdEventListener listener : listeners) {
                        if (listener != null) {
                            listener.onAdClosed(provider);
                        }
                    }
                }
            });
        }
    }

    /**
     * Linear search over the lazily built state list; throws a RuntimeException for a provider
     * without an entry.
     */
    public ProviderState getProviderState(AdProvider provider) {
        for (ProviderState state : getProviders()) {
            if (state.provider == provider) {
                return state;
            }
        }
        throw new RuntimeException("Current provider not found");
    }

    /**
     * With no current unit, the first unit becomes current and its init or show starts, but the
     * method returns SDK_INIT whatever initProvider reported. With no units at all, nothing starts
     * and it still returns SDK_INIT.
     */
    public AdLoadState initCurrentProvider() {
        if (currentAdUnit == null) {
            AdUnitModel model = getFollowingAdUnit();
            if (model != null) {
                currentAdUnit = model;
                initProvider(currentAdUnit.provider);
            }

            return AdLoadState.SDK_INIT;
        }
        return initProvider(currentAdUnit.provider);
    }

    /**
     * Builds one state per provider on first use, in a fixed order, and returns the same list
     * afterwards.
     */
    public List<ProviderState> getProviders() {
        if (providers.isEmpty()) {
            providers.add(new ProviderState(AdProvider.AppLovin));
            providers.add(new ProviderState(AdProvider.IronSource));
            providers.add(new ProviderState(AdProvider.Admob));
            providers.add(new ProviderState(AdProvider.Unity));
        }
        return providers;
    }

    /**
     * Only AppLovin and Admob are handled; any other provider returns SDK_INIT. When init has not
     * run, it starts init and shows from the callback, and returns SDK_INIT.
     */
    public AdLoadState initProvider(AdProvider provider) {
        ProviderState state = getProviderState(provider);
        if (state.startInitTime > 0 && state.initCompleteTime == 0) {
            // SDK initialization is still in progress
            return AdLoadState.SDK_INIT;
        }
        // Example: start 1000 and complete 1800 give 800 > 0, so the SDK is treated as initialized
        // and a show is tried at once.
        boolean alreadyInit = (state.initCompleteTime - state.startInitTime) > 0;
        AdLoadState loadState = AdLoadState.SDK_INIT;
        if (provider == AdProvider.AppLovin) {
            if (alreadyInit) {
                loadState = showMaxReward(showOnLoad);
            } else {
                initAppLovinSdk(new AppLovinInitListener() {
                    @Override
                    public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                        super.onSdkInitialized(configuration);
                        showMaxReward(showOnLoad);
                    }
                });
            }
        }

        if (provider == AdProvider.Admob) {
            if (alreadyInit) {
                loadState = showAdmobReward();
            } else {
                initAdmobSdk(new AdmobInitListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        super.onInitializationComplete(initializationStatus);
                        onAdmobInitDone();
                        showAdmobReward();
                    }
                });
            }
        }

        return loadState;
    }

    /**
     * Listeners are called inline on the main thread and otherwise posted to the handler, so a
     * state change never runs a listener on a background thread.
     */
    private void notifyListenersProviderChanged(AdProvider adProvider) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            for (AdEventListener listener : listeners) {
                if (listener != null) {
                    listener.onAdStateChanged(adProvider);
                }
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdEventListener listener : listeners) {
                        if (listener != null) {
                            listener.onAdStateChanged(adProvider);
                        }
                    }
                }
            });
        }
    }

    public ProviderState getAdmobProvider() {
        return getProviderState(AdProvider.Admob);
    }

    /**
     * Looks up the SDK through AppLovinSdk.getInstance with the unit's sdkKey and the shared
     * settings on every call; returns null when there is no AppLovin unit.
     */
    public AppLovinSdk getAppLovinSdk() {
        AppLovinSdk sdk = null;
        AdUnitModel adUnitModel = getAdUnit(AdProvider.AppLovin);
        if (adUnitModel != null) {
            sdk = AppLovinSdk.getInstance(adUnitModel.sdkKey, getSdkSettings(), context);
        }
        return sdk;
    }

    private AppLovinSdkSettings sdkSettings;

    /**
     * Created once and reused, so every getInstance call receives the same settings object.
     */
    public AppLovinSdkSettings getSdkSettings() {
        if (sdkSettings == null) {
            sdkSettings = new AppLovinSdkSettings(context);
        }
        return sdkSettings;
    }

    /**
     * Created once by getMaxRewardedAd and reused afterwards; setActivity passes new activities to
     * it through MaxRewardedAd.updateActivity.
     */
    private MaxRewardedAd maxRewardedAd;

    public ProviderState getAppLovinProvider() {
        return getProviderState(AdProvider.AppLovin);
    }

    private AppLovinRewardListener maxRewardListener;

    /**
     * The ad is created only when both an AppLovin unit and the SDK exist. Every call that returns
     * an ad also attaches a new AppLovinRewardListener, so maxRewardListener always refers to the
     * listener attached most recently.
     */
    public MaxRewardedAd getMaxRewardedAd() {
        if (maxRewardedAd == null) {
            AdUnitModel model = getAdUnit(AdProvider.AppLovin);
            AppLovinSdk sdk = getAppLovinSdk();
            if (model != null && sdk != null) {
                AppLog.logDebug("getMaxRewardedAd ok: " + model.rewardUnitId);
                maxRewardedAd = MaxRewardedAd.getInstance(model.rewardUnitId, sdk, activity);
            } else {
                AppLog.logError("getMaxRewardedAd failed: ad unit or sdk is empty");
            }
        }
        if (maxRewardedAd != null) {
            maxRewardListener = new AppLovinRewardListener();
            maxRewardedAd.setListener(maxRewardListener);
        }
        return maxRewardedAd;
    }

    /**
     * Updates the MAX rewarded ad's activity as well; a MAX interstitial keeps the activity it was
     * created with.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        MaxRewardedAd.updateActivity(activity);
        onActivityUpdated();
    }

    /**
     * Only clears the field, so reward loads and shows that need an activity stop early until
     * setActivity is called again.
     */
    public void clearActivity() {
        this.activity = null;
    }

    /**
     * Results: show false gives AD_ERROR with no action; no activity or no ad gives AD_ERROR; a
     * ready ad is shown and gives AD_OK; an ad not yet ready starts a load and gives AD_LOADING;
     * an uninitialized SDK starts init, loads in the callback and gives SDK_INIT.
     */
    public AdLoadState showMaxReward(boolean show) {
        AdLoadState loadState = AdLoadState.AD_ERROR;
        if (show) {
            AppLovinSdk sdk = getAppLovinSdk();
            if (sdk != null && sdk.isInitialized()) {
                if (activity == null) {
                    return loadState;
                }
                MaxRewardedAd rewardedAd = getMaxRewardedAd();
                if (rewardedAd == null) {
                    return loadState;
                }
                if (rewardedAd.isReady()) {
                    // The placement is passed as null; custom data is included only after
                    // setCustomData has been called.
                    rewardedAd.showAd(null, hasCustomData ? buildCustomData() : null);
                    loadState = AdLoadState.AD_OK;
                } else {
                    loadMaxReward();
                    loadState = AdLoadState.AD_LOADING;
                }
            } else {
                initAppLovinSdk(new AppLovinInitListener() {
                    @Override
                    public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                        super.onSdkInitialized(configuration);
                        loadMaxReward();
                    }
                });
                AppLog.logError("AppLovinSdk not initialized, please try later.");
                loadState = AdLoadState.SDK_INIT;
            }
        }


        return loadState;

    }

    /**
     * Shows the head of the queue but leaves it there; removeShowingRewardAd takes it out later.
     * An empty queue starts a load unless one is in flight and returns AD_LOADING; a null head is
     * dropped and gives AD_ERROR.
     */
    public AdLoadState showAdmobReward() {
        if (activity == null) {
            return AdLoadState.AD_ERROR;
        }
        if (admobRewardAds.isEmpty()) {
            if (!getAdmobProvider().loading) {
                loadAdmobRewardAd(false);
            }
            return AdLoadState.AD_LOADING;
        } else {
            RewardedAd ad = admobRewardAds.get(0);
            if (ad == null) {
                AppLog.logError("admob reward ad is null");
                admobRewardAds.remove(0);
                return AdLoadState.AD_ERROR;
            } else {
                showingRewardAd = ad;
                ad.show(activity, admobRewardListener);
            }
        }
        return AdLoadState.AD_OK;
    }

    /**
     * One reward listener instance is passed to every AdMob rewarded show.
     */
    private final OnUserEarnedRewardListener admobRewardListener = new AdmobRewardListener();

    /**
     * Setting completeLoadTime back to 0 keeps a new request from being paired with the previous
     * completion time. requestCount also feeds reportOutOfStock.
     */
    public synchronized void recordStartLoad(AdProvider provider) {
        ProviderState state = getProviderState(provider);
        state.startLoadTime = System.currentTimeMillis();
        state.completeLoadTime = 0;
        state.requestCount++;
        state.loading = true;
        AppLog.logDebug("onStartLoadAd: " + provider.name());
    }

    public void enableRetryMode() {
        retryMode = true;
    }

    public void disableRetryMode() {
        retryMode = false;
    }

    /**
     * Reads the AdMob app id from manifest meta-data; any exception, including a missing meta-data
     * bundle, is caught and printed.
     */
    private void printAdmobAppId() {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String appId = bundle.getString("com.google.android.gms.ads.APPLICATION_ID");
            AppLog.logWarning("printDebugMessage admob app id: " + appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void resetWaiting() {
        waitingToShow = false;
    }

    /**
     * Sends {provider: {watched, requested}} under the event type "can_not_load_ad"; sendEventJson
     * adds the network state and the advertising id.
     */
    public void reportOutOfStock(AdProvider provider) {
        AppLog.logDebug(String.format("%s is out of stock, change provider and try again", provider.name()));
        JSONObject json = new JSONObject();
        try {
            ProviderState state = getProviderState(provider);
            JSONObject data = new JSONObject();
            data.put("ad_watched_count", state.watchedCount);
            data.put("ad_request_count", state.requestCount);
            json.put(provider.name(), data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventJson(json, "can_not_load_ad");
    }


    /**
     * The message is sent to the bridge even if one of the puts failed.
     */
    private void sendEventJson(JSONObject json, String eventType) {
        try {
            json.put("net", AdUtils.getNetworkStateJson(context));
            json.put("event_type", eventType);
            json.put("idfa", googleAdId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (eventListener != null) {
            eventListener.onMessage(json);
        }
    }

    /**
     * Calling removeAll with the list itself empties it, and returns true only when it had
     * entries.
     */
    public boolean clearListeners() {
        return listeners.removeAll(listeners);
    }

    /**
     * Does nothing while an AdMob interstitial is held. A successful load stores the ad and binds
     * its callback; a failed load clears the reference and switches to a MAX interstitial.
     */
    private void loadAdmobInterstitial() {
        AdUnitModel adUnitModel = getAdUnit(AdProvider.Admob);
        if (admobInterstitial != null) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        if (adUnitModel != null) {
            String interstitialUnitId = adUnitModel.interstitialUnitId;
            InterstitialAd.load(
                    context,
                    interstitialUnitId,
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            admobInterstitial = interstitialAd;
                            bindAdmobInterstitialCallback();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            AppLog.logError(loadAdError.toString());
                            admobInterstitial = null;
                            createMaxInterstitial();
                        }
                    });
        } else {
            AppLog.logError("adUnitModel is null");

        }
    }

    /**
     * On dismissal the reference is cleared and the next AdMob interstitial is requested before
     * the close is reported. On a failed show, a JSON event with the error code and message is
     * sent and a MAX interstitial is created; a JSON error there is rethrown unchecked.
     */
    private void bindAdmobInterstitialCallback() {
        admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                AppLog.logDebug("Ad was clicked.");
                if (interstitialListener != null) {
                    interstitialListener.onAdClicked();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                AppLog.logDebug("Admob Ad dismissed fullscreen content.");
                admobInterstitial = null;
                loadAdmobInterstitial();
                if (interstitialListener != null) {
                    interstitialListener.onAdClosed();
                }
                reportEvent("admob interstitial dismiss");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                admobInterstitial = null;
                if (eventListener != null) {
                    try {
                        JSONObject json = new JSONObject();
                        // 组装事件数据
                        JSONObject eventObject = new JSONObject();
                        eventObject.put("name", "ad fail to present");
                        // 组装总对象
                        json.put("event", eventObject);
                        json.put("code", adError.getCode());
                        json.put("message", adError.getMessage());

                        eventListener.onMessage(json);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                }
                createMaxInterstitial();
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                AppLog.logDebug("Admob Ad recorded an impression.");
                reportEvent("admob interstitial will show");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                AppLog.logDebug("Admob Ad showed fullscreen content.");
            }
        });
    }

    /**
     * After a failed display and after the ad is hidden, the same MAX interstitial loads again
     * right away; only load failures wait for the backoff.
     */
    private void bindMaxInterstitialListener() {
        maxInterstitial.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                retryCount = 0;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                retryCount++;
                // exponential backoff, capped at 64 seconds
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                // The field is read when the Runnable runs, so if createMaxInterstitial replaced
                // the ad in the meantime, the newer instance is the one reloaded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        maxInterstitial.loadAd();
                    }
                }, delayMillis);

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                maxInterstitial.loadAd();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                reportEvent("max interstitial did show");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                maxInterstitial.loadAd();
                if (interstitialListener != null) {
                    interstitialListener.onAdClosed();
                }
                reportEvent("max interstitial did dismiss");
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (interstitialListener != null) {
                    interstitialListener.onAdClicked();
                }
            }
        });
    }

    /**
     * Sends {"event": {"name": eventName}} to the bridge; nothing is built while eventListener is
     * null, and JSON failures are rethrown as RuntimeException.
     */
    private void reportEvent(String eventName) {
        if (eventListener != null) {
            try {
                JSONObject json = new JSONObject();
                // 组装事件数据
                JSONObject eventObject = new JSONObject();
                eventObject.put("name", eventName);
                // 组装总对象
                json.put("event", eventObject);
                eventListener.onMessage(json);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    private void onActivityUpdated() {
    }

    private void onAdmobInitDone() {

    }


}
