/*
 * Works out MIME types from file extensions or paths, using the platform map on newer SDKs and a
 * library lookup on older ones. It also classifies a MIME string as video, audio or image. Every
 * lookup returns "" rather than null when nothing is found.
 */
package media;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import mimelookup.MimeTypeLookup;

public final class MimeTypes {
    public static String getMimeType(String extension) {
        String extensionType;
        // Only SDK levels above P use MimeTypeMap; P and below use MimeTypeLookup.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            extensionType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension);
        } else {
            extensionType = MimeTypeLookup.getMimeTypeFromExtension(extension);
        }

        return TextUtils.isEmpty(extensionType) ? "" : extensionType;
    }

    public static String getMimeTypeFromPath(String path) {
        String extension="";
        try{
            // "photo.JPG" gives "JPG", which is lowercased to "jpg". A path with no dot gives the
            // whole path, and a path ending in "." gives "", which returns "". A null path throws
            // here, the error is caught, and the result is "".
            extension=path.substring(path.lastIndexOf(".") + 1);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(extension))
            return "";

        return MimeTypes.getMimeType(extension.toLowerCase());
    }

    public static boolean isVideo(String mimeType) {
        // A case-insensitive prefix check, so "Video/MP4" counts as video and null or "" does not.
        return !TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().startsWith("video");
    }

    public static boolean isAudio(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().startsWith("audio");
    }

    public static boolean isImage(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().startsWith("image");
    }
}
