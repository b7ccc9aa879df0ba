/*
 * Process-wide singleton that owns the OkHttp client, a main-thread Handler and the calls to the
 * wallet backend. initClient must run before getNftsByOwner or either Uploader, since they use
 * client directly. Backend calls such as mintNft and getMintList go through NetworkManager with
 * the endpoint taken from WalletManager. uploadNftAsset chains size validation, image upload and
 * metadata upload, then delivers the metadata and its CID through the callback; mintNft takes
 * those same two values.
 */
package nft.client;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.auth.ApiInterceptor;
import app.callback.ResponseCallback;
import app.request.NetworkManager;
import app.rx.TaskBody;
import app.rx.TaskEmitter;
import app.task.NftMintCallback;
import app.task.TaskRunner;
import app.uri.UriUtils;
import app.userauth.Logger;
import app.wallet.WalletManager;

import com.androidx.media.MediaUriInfo;
import com.google.gson.Gson;
import com.alnoren.core.model.IpfsMetadata;
import com.alnoren.core.model.NftMintModel;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public final class NftClient {
    public final Handler mainHandler;
    public OkHttpClient client;

    public NftClient() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static final class InstanceHolder {
        /**
         * Holder idiom: INSTANCE is created when InstanceHolder is first loaded, which happens on
         * the first getInstance call.
         */
        public static final NftClient INSTANCE = new NftClient();

        public static NftClient getInstance() {
            return INSTANCE;
        }
    }

    public static NftClient getInstance() {
        return InstanceHolder.getInstance();
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void getUserCoins(ResponseCallback<String> callback) {
        // Without a user id from NetworkManager no request is sent, and the callback gets an error
        // at once.
        if (!hasToken()) {
            callback.onError("Auth not init.");
            return;
        }
        String url = WalletManager.getInstance().getEndpointUrl() + "/user";
        ArrayList<String> array = new ArrayList<>();
        array.add("coins");
        NetworkManager.getInstance().request("GET", url, null, null, array,
                callback);
    }

    public void initClient(boolean showLogging) {
        // The client is built only once; later calls keep the first client, even when showLogging
        // differs.
        if (client == null) {
            // Interceptors run in the order added: RetryInterceptor first, then ApiInterceptor,
            // then BODY-level logging when enabled.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new RetryInterceptor())
                    .addInterceptor(new ApiInterceptor());
            if (showLogging) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(logging);
            }
            client = builder.build();
        }
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(NetworkManager.getInstance().getUserId());
    }

    public void mintNft(String metadata, String metadataCid, String receiver,
                        String contract, String redeemCode,
                        ResponseCallback<String> callback) {
        String url = WalletManager.getInstance().getEndpointUrl() + "/nft/mint";
        JSONObject obj = new JSONObject();
        // A JSONException is only printed, so the request still goes out with whatever fields were
        // put before it.
        try {
            obj.put("metadata", metadata);
            obj.put("cid", metadataCid);
            obj.put("to", receiver);
            obj.put("contract", contract);
            // redeem_code is sent only when a redeem code is given.
            if (!TextUtils.isEmpty(redeemCode)) {
                obj.put("redeem_code", redeemCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().request("POST", url, obj.toString(),
                null, null, callback
        );
    }

    public void getMintList(ResponseCallback<String> callback) {
        String url = WalletManager.getInstance().getEndpointUrl() + "/nft/mint";
        Logger.logDebug("url: " + url);
        NetworkManager.getInstance().request("GET", url, null,
                null, null, callback
        );
    }

    public void getNftsByOwner(String endpoint, String owner, String contract, MainThreadCallback callback) {
        // The query becomes owner, withMetadata=false and contractAddresses[] set to the single
        // contract given.
        HttpUrl baseUrl = HttpUrl.get(endpoint + "/getNFTs/");
        HttpUrl.Builder urlBuilder = baseUrl.newBuilder();
        urlBuilder.addQueryParameter("owner", owner);
        urlBuilder.addQueryParameter("withMetadata", "false");
        urlBuilder.addQueryParameter("contractAddresses[]", contract);
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .get()
                .build();
        // Asynchronous; MainThreadCallback hands the result to the main thread, and client must
        // already be built.
        client.newCall(request).enqueue(callback);
    }

    public void postToMainThread(Runnable runnable) {
        // Runs the runnable on the main looper, letting work on other threads hand results to UI
        // code.
        mainHandler.post(runnable);
    }

    public void uploadNftAsset(Context context, Uri uri, String name, String description, Uploader uploader,
                               NftMintCallback<NftMintModel> callback) {
        TaskRunner.execute(new TaskBody<NftMintModel>() {
            @Override
            public void run(TaskEmitter<NftMintModel> emitter) throws Throwable {
                // Size comes from the local file when one exists. A successful media query then
                // overrides it with the size it reports.
                long imageSize = 0L;
                String localPath = UriUtils.getFilePath(context, uri);
                if (!TextUtils.isEmpty(localPath)) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        imageSize = file.length();
                    }
                }
                MediaUriInfo info = UriUtils.queryMediaInfo(context.getContentResolver(), uri);
                if (info != null) {
                    imageSize = info.getSize();
                }
                // A size of 0 or less is rejected, and so is anything above 20971520 bytes (20 ×
                // 1024 × 1024), all before any upload starts.
                if (imageSize <= 0) {
                    emitter.onError(new Throwable("Image size is 0MB."));
                    return;
                } else if (imageSize > 20971520L) { // 20MB
                    emitter.onError(new Throwable("Image size is over 20MB."));
                    return;
                }
                // The image CID goes into IpfsMetadata with the name and description. That JSON is
                // uploaded only after the image succeeds, so metadata is never built without an
                // image CID.
                String cid = uploader.uploadImage(context, uri);
                if (TextUtils.isEmpty(cid)) {
                    emitter.onError(new Throwable("Upload image to ipfs failed."));
                    return;
                }
                IpfsMetadata metadata = new IpfsMetadata(name, description, cid);
                Gson gson = new Gson();
                String json = gson.toJson(metadata);
                Logger.logDebug("uploadImage: " + json);

                String metadataCid = uploader.uploadMetadata(json);
                if (!TextUtils.isEmpty(metadataCid)) {
                    // The model carries both the metadata JSON and its CID, matching mintNft's
                    // metadata and metadataCid arguments.
                    emitter.onSuccess(new NftMintModel(json, metadataCid));
                } else {
                    emitter.onError(new Throwable("Upload metadata to ipfs failed."));
                }
            }
        }, callback);
    }

}
