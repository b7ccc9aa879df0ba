package media.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import app.userauth.Logger;

public class FolderPaths {
    // 图片相关路径
    public static String getPicturesFolderPath(Context context, String subSolder1, String subSolder2) {
        return getSaveFolderPath2(context, Environment.DIRECTORY_PICTURES, subSolder1, subSolder2);
    }

    // 返回拼接路径
    public static String getSaveFolderPath2(Context context, String directory, String subSolder1, String subSolder2) {
        // From Android 10 the result is relative, e.g. Pictures/a/b, and no directory is created;
        // below it an absolute path is created on disk.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 及以上返回相对路径
            if (TextUtils.isEmpty(subSolder2)) {
                return directory + File.separator + subSolder1;
            } else {
                return directory + File.separator + subSolder1 + File.separator + subSolder2;
            }

        } else {
            String localPath = Environment.getExternalStoragePublicDirectory(directory).getAbsolutePath();
            File save;
            if (TextUtils.isEmpty(subSolder2)) {
                save = new File(localPath + File.separator + subSolder1 + File.separator);
            } else {
                save = new File(localPath + File.separator + subSolder1 + File.separator + subSolder2 + File.separator);
            }
            // Returns "" when the directories cannot be created, so callers must treat an empty
            // path as failure.
            if (!save.exists() && !save.mkdirs()) {
                Logger.logError("APPHolder getSaveFolderPath() mkdirs failed.");
                return "";
            }
            return save.getAbsolutePath();
        }
    }

}
