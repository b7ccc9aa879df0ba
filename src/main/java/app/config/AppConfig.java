/*
 * Singleton that holds the application context and the IP lookup data set at startup, and reads
 * the coin products from RemoteConfig each time they are asked for. The holder class creates the
 * instance on the first getInstance call, and the JVM's class loading makes that thread safe. init
 * must run before getBaseUrl or onPurchaseCompleted, because both use the stored context.
 */
package app.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.diffusion.net.SdApi;
import app.request.NetworkManager;
import app.ui.ServerUrls;
import stable.diffusion.aivata.android.model.IapModel;

/**
 * Process-wide app settings: the application context, the IP lookup result, the coin products of
 * the remote config ("iap" in its data) and the server root.
 */
public final class AppConfig {

    public static final class InstanceHolder {
        public static final AppConfig INSTANCE = new AppConfig();
    }

    public static AppConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Context context;
    /**
     * Empty until setIpInfo is called; it holds whatever that call passed.
     */
    public String ipAddress = "";
    public String countryCode = "";

    public void init(Context context) {
        this.context = context;
    }

    public void setIpInfo(String ipAddress, String countryCode) {
        this.ipAddress = ipAddress;
        this.countryCode = countryCode;
    }

    /**
     * The products of the loaded remote config, in config order; empty when no config is loaded.
     */
    public List<IapModel> getIapList() {
        JSONObject data = RemoteConfig.getInstance().getData();
        JSONArray iap = data != null ? data.optJSONArray("iap") : null;
        if (iap == null) {
            return new ArrayList<>();
        }
        // A fresh list is parsed on every call, so callers may change it freely, but each call
        // repeats the JSON work; fields missing from an entry keep Gson's defaults.
        return new Gson().fromJson(iap.toString(), new TypeToken<ArrayList<IapModel>>() {}.getType());
    }

    /**
     * Returns the same content as getIapList under another name; getProducts does too, and each
     * call parses again.
     */
    public List<IapModel> getIapModels() {
        return getIapList();
    }

    public List<IapModel> getProducts() {
        return getIapList();
    }

    public String getUserId() {
        return NetworkManager.getInstance().getUserId();
    }

    /** The coins of a purchase are granted by the server, so the balance is fetched again. */
    public void onPurchaseCompleted() {
        SdApi.INSTANCE.fetchCoins(context);
    }

    public String getBaseUrl() {
        return ServerUrls.getBaseUrl(context);
    }
}
