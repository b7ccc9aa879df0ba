/*
 * Supplies device identifiers: the advertising id, cached encrypted in SecurePrefs, the ANDROID_ID
 * setting, and random Base58 ids. getAdvertisingIdAsync answers from the cache on the caller's
 * thread, or hands fetchAdvertisingId to a background thread. That thread queries Play Services,
 * caches a non-empty result and then calls back.
 */
package app.userauth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import callback.AdvertisingIdCallback;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.Executors;

/** Utilities for retrieving device identifiers like Advertising ID and Android ID. */
public abstract class DeviceIds {

    /**
     * Returns the cached advertising id if available, otherwise fetches it in a background thread
     * using the Google Play Services Advertising ID client and returns it via the callback.
     */
    public static void getAdvertisingIdAsync(Context context, AdvertisingIdCallback callback) {
        String cacheId =
                SecurePrefs.getEncrypted(
                        context, "app_adver_id_Encryption", "");
        // A cache hit calls back synchronously, before this method returns.
        if (!TextUtils.isEmpty(cacheId)) {
            callback.onResult(cacheId);
            return;
        }

        // Each cache miss creates a new single-thread executor, because the Play Services call
        // blocks and must stay off the main thread.
        Executors.newSingleThreadExecutor().execute(() -> fetchAdvertisingId(context, callback));
    }

    /** Returns the device ANDROID_ID or empty string if unavailable. */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        try {
            String androidId =
                    Settings.Secure.getString(
                            context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return TextUtils.isEmpty(androidId) ? "" : androidId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Call only off the main thread; the callback always gets a non-null string, which is "" when
     * the id cannot be read.
     */
    public static void fetchAdvertisingId(Context ctx, AdvertisingIdCallback callback) {
        String id;
        try {
            id = AdvertisingIdClient.getAdvertisingIdInfo(ctx).getId();
        } catch (Exception e) {
            e.printStackTrace();
            id = null;
        }
        if (TextUtils.isEmpty(id)) id = "";
        // Empty ids are not cached, so the next request tries Play Services again.
        if (!TextUtils.isEmpty(id)) {
            SecurePrefs.putEncrypted(
                    ctx,
                    "app_adver_id_Encryption",
                    id);
        }
        callback.onResult(id);
    }

    /** Generates a random 16-byte UUID and returns its Base58 representation. */
    public static String generateRandomId() {
        return uuidToString(UUID.randomUUID());
    }

    public static String uuidToString(UUID uuid) {
        // The most significant half is written first, giving the UUID's 16 bytes in big-endian
        // order, which Base58 turns into up to 22 characters.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[16]);
        buffer.putLong(uuid.getMostSignificantBits());
        buffer.putLong(uuid.getLeastSignificantBits());
        return Base58.encode(buffer.array());
    }
}
