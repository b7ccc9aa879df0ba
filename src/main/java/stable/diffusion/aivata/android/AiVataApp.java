package stable.diffusion.aivata.android;

import android.content.Context;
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

/**
 * Application entry point. onCreate sets up the app-wide singletons before any activity runs.
 */
public class AiVataApp extends BaseApplication {
    public static void startIpLookup(AiVataApp app) {
        app.fetchIpInfo();
    }

    public final void fetchIpInfo() {
        SdApi.INSTANCE.requestIpInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                // Ad custom data is still set on network failure, with an empty IP and country.
                String s = AdUtils.getRewardKey(AiVataApp.this.getApplicationContext(), "", "");
                AdManager.getInstance().setCustomData(s);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = "";
                String s1 = "";
                // Parse errors are only logged. s1 and s then stay empty, and the IP info and
                // reward key are still stored. optString also yields an empty string for a missing
                // key.
                try {
                    ResponseBody body = response.body();
                    if(body != null) {
                        String s2 = body.string();
                        JSONObject jSONObject = new JSONObject(s2);
                        s1 = jSONObject.optString("ipAddress");
                        s = jSONObject.optString("countryCode");
                    }
                }
                catch(Exception exception) {
                    exception.printStackTrace();
                }
                AppConfig.getInstance().setIpInfo(s1, s);
                String s3 = AdUtils.getRewardKey(AiVataApp.this.getApplicationContext(), s1, s);
                AdManager.getInstance().setCustomData(s3);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = this.getApplicationContext();
        AppConfig.getInstance().init(this.getApplicationContext());
        CoinManager.getInstance().init(this.getApplicationContext());
        ImageCache.getInstance().init(this.getApplicationContext());
        WalletManager.getInstance().init(context);
        NftClient.getInstance().initClient(false);
        AppRouter.Companion.getInstance().setDelegate(new RouterDelegate());
        // The advertising id is read off the main thread. onPostExecute runs on the main thread,
        // where it initialises AdManager with that id. The IP lookup starts only after that, so
        // setCustomData always follows AdManager.init.
        new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                return AdUtils.getAdvertisingId(AiVataApp.this.getApplicationContext());
            }

            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                Logger.log(("google ad id: " + s));
                AdManager.getInstance().init(AiVataApp.this.getApplicationContext(), s, new AdInitListener(), false);
                AiVataApp.startIpLookup(AiVataApp.this);
            }
        }.execute(new Void[0]);
    }
}
