/*
 * Sets up the app at startup. It initializes the config, coin, image cache and wallet singletons
 * with the application context, sets up the NFT client and router delegate, then reads the
 * advertising ID off the main thread. Once the ID is known, ads are initialized with it. Only
 * after that is IP info requested, and its result feeds the reward key that is handed to the ad
 * manager as custom data.
 */
package stable.diffusion.aivata.android;

import android.os.AsyncTask;

import app.ads.AdManager;
import app.ads.AdUtils;
import appstate.AppRouter;
import appstate.CoinManager;
import base.BaseApplication;
import config.AdInitListener;
import app.config.AppConfig;
import config.RouterDelegate;
import imagecache.ImageCache;
import app.userauth.Logger;
import app.diffusion.net.SdApi;
import nft.client.NftClient;
import app.wallet.WalletManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AiVataApp extends BaseApplication {
    /**
     * Both outcomes set the ad custom data, so a reward key is built even when the request fails.
     */
    public final void fetchIpInfo() {
        SdApi.INSTANCE.requestIpInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                // On failure both IP fields are empty, and the IP info stored in AppConfig is left
                // as it was.
                AdManager.getInstance().setCustomData(AdUtils.getRewardKey(AiVataApp.this.getApplicationContext(), "", ""));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String countryCode = "";
                String ipAddress = "";
                // Parse errors are only logged. ipAddress and countryCode then stay empty, and the IP
                // info and reward key are still stored. optString also yields an empty string for a
                // missing key.
                try {
                    ResponseBody body = response.body();
                    if(body != null) {
                        JSONObject ipInfo = new JSONObject(body.string());
                        ipAddress = ipInfo.optString("ipAddress");
                        countryCode = ipInfo.optString("countryCode");
                    }
                }
                catch(Exception exception) {
                    exception.printStackTrace();
                }
                AppConfig.getInstance().setIpInfo(ipAddress, countryCode);
                AdManager.getInstance().setCustomData(AdUtils.getRewardKey(AiVataApp.this.getApplicationContext(), ipAddress, countryCode));
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.getInstance().init(this.getApplicationContext());
        CoinManager.getInstance().init(this.getApplicationContext());
        ImageCache.getInstance().init(this.getApplicationContext());
        WalletManager.getInstance().init(this.getApplicationContext());
        NftClient.getInstance().initClient(false);
        AppRouter.Companion.getInstance().setDelegate(new RouterDelegate());
        // getAdvertisingId runs in doInBackground. AdManager init and fetchIpInfo wait for
        // onPostExecute, which AsyncTask calls on the main thread after the ID has been read.
        new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                return AdUtils.getAdvertisingId(AiVataApp.this.getApplicationContext());
            }

            @Override
            public void onPostExecute(String adId) {
                super.onPostExecute(adId);
                Logger.log(("google ad id: " + adId));
                // Ads are initialized before fetchIpInfo starts, so the custom data is set on a
                // manager that is already initialized.
                AdManager.getInstance().init(AiVataApp.this.getApplicationContext(), adId, new AdInitListener(), false);
                AiVataApp.this.fetchIpInfo();
            }
        }.execute(new Void[0]);
    }
}
