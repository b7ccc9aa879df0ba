/*
 * Builds the bodies and signatures of authentication requests and keeps the registration record.
 * buildAuthRequest gathers the install referrer, device ids, locale, time zone, model and SIM and
 * network details into one JSON object. It hands that to buildRequestBody, which sends it as is or
 * AES-encrypted with the user id as key and buildRandomKeyString as IV. getApiSignature separately
 * HMACs the user id, a timestamp, the version tag and a body's text, so it can sign a body
 * produced here. Registration data lives as one JSON string in SecurePrefs under "register_data",
 * read back by getRegisterData and getUserId.
 */
package app.userauth;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.github.bean.AppInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/** Builders for authentication and registration HTTP requests. */
public final class AuthRequests {
    /**
     * Used for both plain and encrypted bodies.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    public static RequestBody buildAuthRequest(
            Context context,
            String userId,
            AppInfo appInfo,
            ArrayList<String> simCodes,
            boolean unencrypted) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String referrer = appInfo.getInstallReferrer();
        JsonObject requestJson = new JsonObject();
        // An empty or null referrer and the two failure messages produced by InstallReferrerHelper
        // are sent as plain strings; anything else is taken to be InstallReferrerHelper's JSON and
        // embedded as a nested value.
        if (TextUtils.isEmpty(referrer)) {
            requestJson.addProperty("install_referrer", referrer);
        } else if (referrer.contains("FEATURE_NOT_SUPPORTED")
                || referrer.contains("SERVICE_UNAVAILABLE")) {
            requestJson.addProperty("install_referrer", referrer);
        } else {
            try {
                requestJson.add("install_referrer", JsonParser.parseString(referrer));
            } catch (Exception e) {
                // Text that does not parse, such as an "Api Exception" message, falls back to a
                // plain string.
                requestJson.addProperty("install_referrer", referrer);
            }
        }

        String installerPackageName =
                context.getPackageManager().getInstallerPackageName(context.getPackageName());

        requestJson.addProperty("installer_package", installerPackageName);
        requestJson.addProperty("user_id", userId);
        requestJson.addProperty("device_ua", appInfo.getDeviceUserAgent());
        requestJson.addProperty("kochava_device_id", appInfo.getKochavaDeviceId());
        requestJson.addProperty("device_id", appInfo.getAdvertisingId());
        requestJson.addProperty("global_device_id", DeviceIds.getAndroidId(context));
        requestJson.addProperty("language", DeviceInfo.getLanguage());
        requestJson.addProperty("local_time", String.valueOf(System.currentTimeMillis()));
        requestJson.addProperty("timezone", getTimeZoneId());
        requestJson.addProperty("device_model", getDeviceModel());

        // sim_check is left out entirely when no country codes are supplied; otherwise "1" means
        // the network or SIM country matched one of them.
        if (simCodes.size() > 0) {
            if (hasMatchingSimCountry(context, simCodes)) {
                requestJson.addProperty("sim_check", "1");
            } else {
                requestJson.addProperty("sim_check", "0");
            }
        }

        JsonObject simObj = new JsonObject();
        simObj.addProperty("sim_state", telephonyManager.getSimState());
        simObj.addProperty("isocountrycode", telephonyManager.getSimCountryIso());
        // The SIM operator string is the MCC followed by the MNC, so "310260" splits into country
        // code "310" and network code "260".
        if (!telephonyManager.getSimOperator().isEmpty()) {
            simObj.addProperty(
                    "mobilenetworkcode", telephonyManager.getSimOperator().substring(3));
            simObj.addProperty(
                    "mobilecountrycode", telephonyManager.getSimOperator().substring(0, 3));
        } else {
            simObj.addProperty("mobilenetworkcode", "");
            simObj.addProperty("mobilecountrycode", "");
        }
        simObj.addProperty("network_operator", telephonyManager.getNetworkOperator());
        simObj.addProperty("network_operator_name", telephonyManager.getNetworkOperatorName());
        simObj.addProperty("network_country_iso", telephonyManager.getNetworkCountryIso());
        simObj.addProperty("sim_operator_name", telephonyManager.getSimOperatorName());
        requestJson.add("sim", simObj);

        JsonArray languagesArray = new JsonArray();
        for (String language : getPreferredLanguages()) {
            languagesArray.add(language);
        }
        requestJson.add("preferredLanguages", languagesArray);

        String rawJson = requestJson.toString();
        Logger.logDebug("getAuthRequest() unEncrypt: " + rawJson);

        // userId doubles as the encryption key, so the same id is needed to decrypt the body.
        return buildRequestBody(userId, rawJson, unencrypted);
    }

    /**
     * The manufacturer is prefixed only when the model does not already start with it, compared
     * case-sensitively; for example "Google" and "Pixel 7" give "Google Pixel 7".
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /** Capitalizes the first letter of each word (per whitespace) in the input string. */
    public static String capitalizeWords(String input) {
        // Only the first letter of each word is upper-cased, and other letters keep their case;
        // non-letters before that letter keep the flag set, so "3d model" becomes "3D Model".
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        char[] chars = input.toCharArray();
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (char ch : chars) {
            if (isFirst && Character.isLetter(ch)) {
                sb.append(Character.toUpperCase(ch));
                isFirst = false;
            } else {
                if (Character.isWhitespace(ch)) {
                    isFirst = true;
                }
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** Wraps the body as JSON, AES-encrypted with the key unless {@code unencrypted} is set. */
    public static RequestBody buildRequestBody(String key, String rawBody, boolean unencrypted) {
        // Building the plain body first lets readRequestBody turn it back into the exact UTF-8
        // text that gets encrypted.
        RequestBody body = RequestBody.create(rawBody, JSON_MEDIA_TYPE);
        if (unencrypted) {
            return body;
        }
        // buildRandomKeyString takes no random input, so this IV is the same on every call and is
        // not sent with the body.
        String ivOrNonce = buildRandomKeyString();
        // If encryption fails, encrypt returns "" and an empty body is sent.
        String encrypted = AesCrypto.encrypt(readRequestBody(body), key, ivOrNonce);
        return RequestBody.create(encrypted, JSON_MEDIA_TYPE);
    }

    /**
     * Returns "userId.timestamp.signature". The signature is unwrapped Base64 of HMAC-SHA256 over
     * userId, timestamp, version tag and body text, joined in that order and keyed with the
     * reversed userId. Any exception yields "".
     */
    public static String getApiSignature(String userId, RequestBody body) {
        String ts;
        Logger.logDebug("getApiSignature() userId: " + userId);
        try {
            // The timestamp is read once, so the signed bytes and the returned prefix carry the
            // same value.
            ts = String.valueOf(System.currentTimeMillis());
            String versionTag = DeviceInfo.getVersionTag();
            // A null body signs as an empty payload.
            String payloadRead = (body == null) ? "" : readRequestBody(body);
            byte[] bytes1 = userId.getBytes(StandardCharsets.UTF_8);
            byte[] bytes2 = versionTag.getBytes(StandardCharsets.UTF_8);
            byte[] data =
                    concat(
                            bytes1,
                            ts.getBytes(StandardCharsets.UTF_8),
                            bytes2,
                            payloadRead.getBytes(StandardCharsets.UTF_8));
            byte[] key = new StringBuilder(userId).reverse().toString().getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] macBytes = mac.doFinal(data);
            String sig = Base64.encodeToString(macBytes, Base64.NO_WRAP);
            return String.format("%s.%s.%s", userId, ts, sig);
        } catch (Exception e) {
            Logger.logDebug("getApiSignature : " + e.getMessage());
        }
        return "";
    }

    /**
     * Arrays are copied in argument order: lengths 3 and 2 give a 5-byte array whose second part
     * starts at offset 3. A null element throws.
     */
    public static byte[] concat(byte[]... arrays) {
        int total = 0;
        for (byte[] a : arrays) total += a.length;
        byte[] out = new byte[total];
        int pos = 0;
        for (byte[] a : arrays) {
            System.arraycopy(a, 0, out, pos, a.length);
            pos += a.length;
        }
        return out;
    }

    /** Builds the JSON payload holding the user id and the given data. */
    public static String buildRegisterPayload(String userId, JSONObject data) {
        JSONObject payload = new JSONObject();
        // A JSONException is only printed, so the payload may lack fields instead of failing.
        try {
            payload.put("user_id", userId);
            payload.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload.toString();
    }

    /** Retrieves stored register data (if any) from encrypted shared preferences. */
    public static JSONObject getRegisterData(Context context) {
        if (context == null) {
            return null;
        }
        // SecurePrefs returns "" both when nothing is stored and when decryption fails; both give
        // null here, as does text that is not valid JSON.
        String jsonStr = SecurePrefs.getEncrypted(context, "register_data", "");
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                return new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** Reads the user id string from the stored register data, if present. */
    public static String getUserId(Context context) {
        if (context == null) {
            return "";
        }
        JSONObject obj = getRegisterData(context);
        if (obj != null) {
            return JsonUtils.getStringOrEmpty(obj, "user_id");
        }
        return "";
    }

    /** Persists the raw register data JSON string into encrypted shared preferences. */
    public static void saveRegisterData(Context context, String registerDataJson) {
        if (context == null) {
            return;
        }
        // The string is stored without parsing, so invalid JSON only shows up when getRegisterData
        // reads it back as null.
        SecurePrefs.putEncrypted(context, "register_data", registerDataJson);
    }

    public static String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return (tz != null) ? tz.getID() : "";
    }

    public static String readRequestBody(RequestBody body) {
        final Buffer buffer = new Buffer();
        String requestBodyStr;
        try {
            // A RequestBody made from a String can be written more than once, so reading it here
            // leaves it usable for sending.
            body.writeTo(buffer);
            requestBodyStr = buffer.readUtf8();
        } catch (IOException e) {
            Logger.logDebug("获取常规post请求参数失败----》" + e.getMessage());
            e.printStackTrace();
            requestBodyStr = "";
        }
        return requestBodyStr;
    }

    public static String charFromCode(int code) {
        // The cast keeps only the low 16 bits of code, so values above 0xFFFF wrap.
        return Character.toString((char) code);
    }

    public static ArrayList<String> getPreferredLanguages() {
        ArrayList<String> languages = new ArrayList<>();
        // Reads the system-wide locale list rather than the app's, and each entry is in
        // Locale.toString form such as "en_US".
        LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        for (int i = 0; i < localeList.size(); i++) {
            languages.add(localeList.get(i).toString());
        }
        return languages;
    }

    public static String readStream(InputStream is) {
        try {
            // Reads only as many bytes as available() reports, in a single read, and decodes them
            // with the platform default charset; an IOException gives null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer, 0, size);
            return new String(buffer);
        } catch (IOException e) {
            return null;
        }
    }

    /** Derives a fixed 16-character string from the character codes of digits and letters. */
    public static String buildRandomKeyString() {
        // Three groups are built: digits, upper-case letters and lower-case letters, each starting
        // from its first character and extended by the loops below.
        StringBuilder[] groups = new StringBuilder[3];
        groups[0] = new StringBuilder("0");
        groups[1] = new StringBuilder("A");
        groups[2] = new StringBuilder("a");

        for (int charCode = 0x31; charCode < 0x3A; charCode++) {
            groups[0].append(charFromCode(charCode));
        }
        for (int charCode = 0x42; charCode < 0x5B; charCode++) {
            groups[1].append(charFromCode(charCode));
        }
        for (int charCode = 0x62; charCode < 0x7B; charCode++) {
            groups[2].append(charFromCode(charCode));
        }

        // The pool order is digits, then lower case, then upper case; concatenating groups[1]
        // appends its contents.
        String pool = groups[0].toString() + groups[2].toString() + groups[1];
        StringBuilder[] codeGroups = new StringBuilder[pool.length()];
        // Each character is replaced by the text of its decimal code, so the concatenation is one
        // long run of digits.
        for (int i = 0; i < codeGroups.length; i++) {
            StringBuilder gb = new StringBuilder();
            gb.append((int) pool.charAt(i));
            codeGroups[i] = gb;
        }

        StringBuilder all = new StringBuilder();
        for (StringBuilder gb : codeGroups) {
            all.append(gb);
        }
        byte[] bytes = all.toString().getBytes();
        String b64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        // Only the first 16 Base64 characters are kept, which gives exactly 16 ASCII bytes, the IV
        // length AES-CBC needs.
        return b64.substring(0, 16);
    }

    public static boolean hasMatchingSimCountry(
            Context context, ArrayList<String> simCodeLists) {
        // Matching is exact and case-sensitive against the ISO codes TelephonyManager reports; a
        // null list or no match gives false.
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountryIso = telephonyManager.getNetworkCountryIso();
        String simCountryIso = telephonyManager.getSimCountryIso();
        if (simCodeLists != null) {
            for (int i = 0; i < simCodeLists.size(); i++) {
                String code = simCodeLists.get(i);
                if (code.equals(networkCountryIso) || code.equals(simCountryIso)) {
                    return true;
                }
            }
        }
        return false;
    }
}
