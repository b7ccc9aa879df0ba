/*
 * Sends images and metadata JSON as raw request bodies to an NFT storage upload URL with a Bearer
 * key from WalletManager, returning the stored CID. Both public methods build a body and delegate
 * to uploadToNftStorage. uploadToNftStorage posts synchronously through NftClient's shared client
 * and accepts the reply only when it reports ok with a non-empty value.cid.
 */
package nft.client;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.nft.util.ImageUploadBodies;
import app.ui.ServerUrls;
import app.uri.UriUtils;
import app.userauth.Logger;
import app.wallet.WalletManager;

import com.androidx.media.MediaUriInfo;
import com.google.gson.Gson;
import com.alnoren.core.model.NftStorageUploadResultModel;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class NftStorageUploader implements Uploader {

    @Override
    public String uploadMetadata(String metadata) {
        if (TextUtils.isEmpty(metadata)) {
            return null;
        }
        // Unlike the Infura path, the JSON is posted as the whole request body rather than as a
        // multipart form part.
        RequestBody body = RequestBody.create(metadata, MediaType.get("application/json"));
        return uploadToNftStorage(body);
    }

    @Override
    public String uploadImage(Context context, Uri uri) {
        String fileName = "";
        RequestBody body = null;
        // The file body is chosen first, then replaced by the Uri body whenever the media query
        // succeeds.
        String localPath = UriUtils.getFilePath(context, uri);
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists() && file.length() > 0) {
                fileName = file.getName();
                body = ImageUploadBodies.createFileUploadBody(context, file);
            }
        }
        MediaUriInfo info = UriUtils.queryMediaInfo(context.getContentResolver(), uri);
        if (info != null) {
            fileName = info.getDisplayName();
            body = ImageUploadBodies.createUploadBody(context, uri);
        }
        if (body == null) {
            return null;
        }
        return uploadToNftStorage(body);
    }

    public String uploadToNftStorage(RequestBody body) {
        // Without a key no request is made and null is returned.
        String key = WalletManager.getInstance().getNftStorageKey();
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // The upload URL is resolved from ServerUrls using WalletManager's context on each
        // request.
        Request request = new Request.Builder()
                .url(ServerUrls.getNftStorageUploadUrl(WalletManager.getInstance().context))
                .addHeader("Authorization", "Bearer " + key)
                .post(body)
                .build();
        try {
            String result = "";
            ResponseBody responseBody = NftClient.getInstance()
                    .getClient()
                    .newCall(request)
                    .execute()
                    .body();
            if (responseBody != null) {
                result = responseBody.string();
                Logger.logDebug("uploadSingleFileToNftStorage: " + result);
                Gson gson = new Gson();
                NftStorageUploadResultModel resultModel = gson.fromJson(result, NftStorageUploadResultModel.class);
                // A null model, ok set to false, a null value or an empty cid each count as
                // failure and yield null, the same as a network or parse exception.
                if (resultModel == null || !resultModel.ok
                        || resultModel.value == null || TextUtils.isEmpty(resultModel.value.cid)) {
                    return null;
                }
                return resultModel.value.cid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
