/*
 * Backend contract: upload an image or metadata, returning its identifier.
 */
package nft.client;

import android.content.Context;
import android.net.Uri;

public interface Uploader {

    String uploadMetadata(String metadata);

    String uploadImage(Context context, Uri uri);

}
