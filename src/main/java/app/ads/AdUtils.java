/*
 * Static helpers that gather device facts for the ad layer: the Google advertising ID, the network
 * type as JSON, the SIM country, VPN status, and the derived reward key and reward user ID.
 * getRewardKey combines getSimCountry and isVpnConnected, and getRewardUserId caches its encrypted
 * result in PrefsStore under the advertising ID. getAdvertisingId and getNetworkStateJson catch
 * and print their failures, returning null or an empty state.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdUtils {
    /**
     * @param context Android Context
     * @return google ad id
     */
    public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info idInfo = null;
        try {
            // Google Play services rejects this call on the main thread; that failure, like the
            // others, is caught and leaves idInfo null.
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String advertId = null;
        try {
            // If the lookup failed, idInfo is null and getId() throws; that is caught too, so the
            // method returns null.
            advertId = idInfo.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advertId;
    }


    @SuppressLint("MissingPermission")
    public static JSONObject getNetworkStateJson(Context context) {
        JSONObject networkJson = new JSONObject();

        // connectInfo stays null when reading it hits a SecurityException, and the state is then
        // written as an empty string.
        ConnectionInfo connectInfo = null;
        try {
            connectInfo = ConnectionInfoReader.getConnectionInfo(context);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        try {
            networkJson.put("state", connectInfo==null ? "" : connectInfo.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return networkJson;
    }

    /**
     * 检查sim卡当前登录的国家是不是所提供的国家，如果不是的话将会使用OTHER代替
     * 如果sim卡为空，则使用所提供的国家；连接了VPN时也使用OTHER代替
     * @param context Android Context
     * @param ip the device's IP address
     * @param dataPointCountry 投放的国家
     * @return reward key
     */
    public static String getRewardKey(Context context, String ip, String dataPointCountry) {
        String simCountry = AdUtils.getSimCountry(context);
        String rewardKey = "_";
        if (TextUtils.isEmpty(simCountry)) {
            if (!TextUtils.isEmpty(ip)) {
                rewardKey = dataPointCountry + "_" + ip;
            }
        } else {
            if (TextUtils.isEmpty(ip)) {
                rewardKey = simCountry + "_";
            } else {
                if (simCountry.equalsIgnoreCase(dataPointCountry))
                    rewardKey = simCountry + "_" + ip;
                else
                    rewardKey = "OTHER_" + ip;
            }
        }

        // An active VPN overrides every branch above, giving "OTHER_" plus the IP address.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (isVpnConnected(manager))
            rewardKey = "OTHER_" + ip;
        return rewardKey;
    }

    public static String getEncodedId(String input) {
        return CryptoCodec.encryptSafe(input);
    }

    public static String getRewardUserId(Context context, String fullUserId,  String googleAdId) {
        // Both empty checks return "" before the store is read or written.
        if (TextUtils.isEmpty(fullUserId)) {
            AppLog.logError("getAdmobRewardUserId failed, user is empty");
            return "";
        }
        if (TextUtils.isEmpty(googleAdId)) {
            AppLog.logError("getAdmobRewardUserId failed, google ad id is empty");
            return "";
        }
        // The result is cached per advertising ID: the first call derives it with encryptAndVerify
        // from the package name and fullUserId and stores it, and later calls with the same
        // advertising ID return the stored value even if fullUserId differs.
        String rewardUserId = (String) PrefsStore.get(context, googleAdId, "");
        if (TextUtils.isEmpty(rewardUserId)) {
            rewardUserId = CryptoCodec.encryptAndVerify(context.getPackageName(), fullUserId);
            PrefsStore.put(context, googleAdId, rewardUserId);
        }
        AppLog.logDebug("getRewardUserId (s): " + rewardUserId);
        return rewardUserId;
    }

    public static String getSimCountry(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = manager.getSimCountryIso();
        if (TextUtils.isEmpty(simCountry))
            return "";
        // getSimCountryIso gives lower-case ISO codes; upper-casing turns "us" into "US" so keys
        // use one case.
        return simCountry.toUpperCase();
    }

    // only the VPN network is checked
    public static boolean isVpnConnected(ConnectivityManager manager) {
        // A null result means no VPN network is present, which counts as not connected.
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        return info != null && info.isConnected();
    }
}
