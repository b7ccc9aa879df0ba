/*
 * Builds a save folder path under a public media directory such as Pictures. From Android 10 on it
 * returns a relative path; on older versions it returns an absolute directory, creating it if
 * needed.
 */
package media.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import app.userauth.Logger;

public class FolderPaths {
    // 图片相关路径
    public static String getPicturesFolderPath(Context context, String subFolder1, String subFolder2) {
        return getSaveFolderPath(context, Environment.DIRECTORY_PICTURES, subFolder1, subFolder2);
    }

    // 返回拼接路径
    public static String getSaveFolderPath(Context context, String directory, String subFolder1, String subFolder2) {
        // From Android 10 the result is relative: for example, DIRECTORY_PICTURES with A and B
        // gives Pictures/A/B, and no directory is created. An empty subFolder2 drops the last
        // segment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 及以上返回相对路径
            if (TextUtils.isEmpty(subFolder2)) {
                return directory + File.separator + subFolder1;
            } else {
                return directory + File.separator + subFolder1 + File.separator + subFolder2;
            }

        } else {
            String localPath = Environment.getExternalStoragePublicDirectory(directory).getAbsolutePath();
            File save;
            if (TextUtils.isEmpty(subFolder2)) {
                save = new File(localPath + File.separator + subFolder1 + File.separator);
            } else {
                save = new File(localPath + File.separator + subFolder1 + File.separator + subFolder2 + File.separator);
            }
            // Below Android 10 the folder is created when absent. If mkdirs fails, an empty string
            // is returned, so callers must treat "" as failure.
            if (!save.exists() && !save.mkdirs()) {
                Logger.logError("APPHolder getSaveFolderPath() mkdirs failed.");
                return "";
            }
            return save.getAbsolutePath();
        }
    }

}
