/*
 * Saves encoded image bytes to the shared image collection through MediaStore and returns the new
 * content Uri. It returns null when the insert, the output stream or the write fails.
 */
package media.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

public class MediaInserter {

    /**
     * 保存图片
     */
    public static Uri insertImage(ContentResolver resolver, ContentValues imageValues, byte[] data) {
        // 通过Android的内容提供器机制向媒体库中插入图像
        Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);

        // A null Uri means the provider refused the row, so nothing was written and nothing needs
        // removing.
        if (insertUri == null) {
            return null;
        }

        OutputStream outputStream = null;
        try {
            // 将图像数据写入到插入的URI所对应的输出流中
            outputStream = resolver.openOutputStream(insertUri);
            if (outputStream != null) {
                outputStream.write(data);

                // 如果运行在Android Q及以上版本，需要手动设置IS_PENDING标志位，表示数据写入结束
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Clears IS_PENDING on the same values so the image is published once its
                    // bytes are fully written.
                    imageValues.put(MediaStore.Images.Media.IS_PENDING, false);
                    resolver.update(insertUri, imageValues, null, null);
                }

                return insertUri;
            }
        } catch (Exception e) {
            // On any failure while writing or updating, the inserted row is deleted so no empty
            // media entry is left behind.
            e.printStackTrace();
            // 若插入失败，则删除已插入的记录
            resolver.delete(insertUri, null, null);
        } finally {
            try {
                // 释放资源
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
