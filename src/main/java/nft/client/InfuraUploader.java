/*
 * Uploads images and metadata JSON to an IPFS add endpoint with Basic authentication and returns
 * the resulting content hash. uploadMetadata and uploadImage each wrap their content as a
 * multipart form part named file and pass it to uploadToInfura. uploadToInfura reads the endpoint
 * and credentials from WalletManager's Infura config on every call, posts synchronously through
 * NftClient's shared client and parses the Hash field from the JSON reply.
 */
package nft.client;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.nft.util.ImageUploadBodies;
import app.uri.UriUtils;
import app.userauth.Logger;
import app.wallet.WalletManager;

import com.androidx.media.MediaUriInfo;
import com.google.gson.Gson;
import com.alnoren.core.model.InfuraAddModel;
import com.alnoren.core.model.InfuraConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class InfuraUploader implements Uploader {

    public static String basicAuthHeader() {
        InfuraConfig config = WalletManager.getInstance().getInfuraConfig();
        // Credentials are project_id and project_sec joined by a colon, then Base64-encoded with
        // NO_WRAP so the header value has no line breaks.
        String credentials = config.project_id + ":" + config.project_sec;
        return "Basic " + android.util.Base64.encodeToString(
                credentials.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }

    @Override
    public String uploadMetadata(String metadata) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "metadata.json", RequestBody.create(metadata, MediaType.get("application/json")))
                .build();
        return uploadToInfura(body);
    }

    @Override
    public String uploadImage(Context context, Uri uri) {
        String fileName = "";
        RequestBody body = null;
        // A local file that exists with nonzero length gives the first name and body. A successful
        // media query then replaces both with the display name and the Uri-based body.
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
        // When neither source yields a name, the current time in milliseconds followed by .jpg is
        // used as the part filename.
        if (TextUtils.isEmpty(fileName)) {
            fileName = System.currentTimeMillis() + ".jpg";
        }
        RequestBody newBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, body)
                .build();
        return uploadToInfura(newBody);
    }

    public String uploadToInfura(RequestBody body) {
        InfuraConfig config = WalletManager.getInstance().getInfuraConfig();
        HttpUrl baseUrl = HttpUrl.get(config.endpoint + "/api/v0/add");
        HttpUrl.Builder urlBuilder = baseUrl.newBuilder();
        // These IPFS add parameters request a CID version 1 hash using sha2-256, raw leaves and no
        // wrapping directory, so the returned Hash addresses the uploaded content itself.
        urlBuilder.addQueryParameter("cid-version", "1");
        urlBuilder.addQueryParameter("hash", "sha2-256");
        urlBuilder.addQueryParameter("wrap-with-directory", "false");
        urlBuilder.addQueryParameter("raw-leaves", "true");
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .addHeader("Authorization", basicAuthHeader())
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
                Logger.logDebug("uploadSingleFile: " + result);
                Gson gson = new Gson();
                InfuraAddModel resultModel = gson.fromJson(result, InfuraAddModel.class);
                // Returns the Hash field, or an empty string if the reply parses to null. It
                // returns null when the body is absent or any exception occurs, so callers should
                // check with TextUtils.isEmpty.
                return resultModel == null ? "" : resultModel.Hash;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
