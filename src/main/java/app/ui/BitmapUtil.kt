/*
 * Provides bitmap helpers for an image pipeline: decoding from content URIs with EXIF orientation
 * correction, flipping, rotating, resizing, compositing onto a solid colour, converting to and
 * from Base64, saving as PNG, and loading into image views through Glide. The transforms build
 * their results with Bitmap.createBitmap or createScaledBitmap and never recycle their input, so
 * the caller keeps ownership of it. loadBitmapWithOrientation hands off to rotateBitmap and
 * flipBitmap, and saveBitmapAsUri builds on saveBitmapToFile. The object holds no state, so its
 * calls need no particular order.
 */
package app.ui

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.Base64
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import androidx.exifinterface.media.ExifInterface

object BitmapUtil {


    /**
     * The result always has the selfie's width and height; because the source rect is null, the
     * whole selfie is drawn 1:1 into a destination rect of the same size.
     */
    fun composeOnBackground(selfieBitmap: Bitmap, bgColor: Int): Bitmap {
        val combined =
            Bitmap.createBitmap(selfieBitmap.width, selfieBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(combined)
        // 1) 背景色
        canvas.drawColor(bgColor)
        // 2) 自拍图 (PNG透明处保持透明，露出背景色)
        canvas.drawBitmap(
            selfieBitmap, null,
            Rect(0, 0, selfieBitmap.width, selfieBitmap.height), null
        )
        return combined
    }


    /**
     * Decodes a Base64-encoded string into a Bitmap.
     *
     * @param base64Str The Base64-encoded string to be decoded.
     * @return The decoded Bitmap.
     */
    fun decodeBase64ToBitmap(base64Str: String): Bitmap {
        // Base64.decode throws IllegalArgumentException on malformed text; the bytes can be in any
        // format BitmapFactory supports.
        val imageBytes = Base64.decode(base64Str, Base64.NO_WRAP)
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }

    /**
     * Converts a Bitmap to a Base64-encoded JPEG string.
     */
    fun toBase64Jpeg(bitmap: Bitmap): String {
        // JPEG stores no alpha channel, so transparent areas do not survive this conversion.
        return bitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 80)
    }

    fun bitmapToBase64(bitmap: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int): String {
        val byteArrayBitmapStream = ByteArrayOutputStream()
        // The whole compressed image is buffered in memory before encoding, and NO_WRAP keeps the
        // Base64 text free of newlines.
        bitmap.compress(compressFormat, quality, byteArrayBitmapStream)
        val b: ByteArray = byteArrayBitmapStream.toByteArray()
        return Base64.encodeToString(b, Base64.NO_WRAP)
    }


    fun flipBitmap(bitmap: Bitmap, flipHorizontal: Boolean, flipVertical: Boolean): Bitmap {
        val matrix = Matrix()
        // A scale of -1 mirrors that axis; createBitmap moves the transformed result back to the
        // origin, so the output keeps the input's size, with filtering on.
        matrix.preScale(if (flipHorizontal) -1f else 1f, if (flipVertical) -1f else 1f)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }


    fun loadBitmapWithOrientation(contentResolver: ContentResolver, uri: Uri): Bitmap? {
        // 1. 读取EXIF orientation
        val inputStream = contentResolver.openInputStream(uri)
        // ExifInterface consumes this stream, so it is closed and a second stream is opened for
        // decoding; orientation is null when the URI cannot be opened.
        val orientation = inputStream?.let {
            val exif = ExifInterface(it)
            exif.getAttributeInt("Orientation", 1) // 默认正常
        }
        inputStream?.close()

        // 2. 解码原图
        val originBitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null

        // 3. 根据orientation进行旋转/翻转校正
        return when (orientation) {
            // 1 正常
            // 3 旋转180
            // 6 顺时针90
            // 8 逆时针90(或270)
            // 2 水平翻转
            // 4 垂直翻转
            6 -> rotateBitmap(originBitmap, 90f)
            3 -> rotateBitmap(originBitmap, 180f)
            // EXIF value 8 is corrected with a 270 degree clockwise turn; values 5 and 7 and a
            // null orientation reach else and return the decoded bitmap unchanged.
            8 -> rotateBitmap(originBitmap, 270f)
            2 -> flipBitmap(originBitmap, flipHorizontal = true, flipVertical = false)
            4 -> flipBitmap(originBitmap, flipHorizontal = false, flipVertical = true)
            else -> originBitmap
        }
    }

    fun loadImageInto(context: Context, obj: Any?, view: ImageView?, cache: Boolean) {
        // A null view makes the call a no-op before Glide is touched.
        view ?: return
        val options = if (cache) {
            RequestOptions().error(
                ColorDrawable(
                    Color.GRAY
                )
            ) // 加载出错时的占位图
        } else {
            // Without caching, both Glide's memory and disk caches are skipped, so the source is
            // fetched and decoded again on every call; both branches show a gray fill on failure.
            RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(
                ColorDrawable(Color.GRAY)
            )
        }

        Glide.with(context).load(obj).apply(options).into(view)
    }

    fun loadImage(context: Context, obj: Any?, view: ImageView?) {
        // Always loads without caching.
        loadImageInto(context, obj, view, false)
    }


    fun scaleForRepair(origin: Bitmap): Bitmap {
        val w = origin.width
        val h = origin.height
        val verticalW = 384
        val verticalH = 512
        val horizontalW = 512
        val horizontalH = 384
        // 计算目标宽高
        val (targetW, targetH) = when {
            // The target size depends only on which side is longer, so the aspect ratio is not
            // kept: 1000x500 becomes 512x384, 300x900 becomes 384x512, and any square becomes
            // 512x512.
            w > h -> horizontalW to horizontalH       // 图像横向
            w < h -> verticalW to verticalH           // 图像纵向
            else -> verticalH to verticalH            // 图像正方形
        }

        // Filtering off means nearest-neighbour sampling.
        return Bitmap.createScaledBitmap(origin, targetW, targetH, false)
    }


    fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        // createBitmap re-centres the rotation, so a 90 or 270 degree turn swaps the dimensions:
        // 400x300 becomes 300x400.
        matrix.postRotate(degrees)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }


    fun saveBitmapAsPng(bitmap: Bitmap, outputFile: File) {
        // Any existing file is removed first; write errors are only printed, so a caller can
        // detect failure only by checking the file afterwards.
        if (outputFile.exists()) {
            outputFile.delete()
        }
        try {
            val out = FileOutputStream(outputFile)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun saveBitmapAsUri(bitmap: Bitmap, diskPath: String, fileName: String): Uri {
        // Returns a file URI for the PNG written by saveBitmapToFile.
        return Uri.fromFile(saveBitmapToFile(bitmap, diskPath, fileName))
    }

    fun saveBitmapToFile(bitmap: Bitmap, diskPath: String, fileName: String): File {
        val pngDir = File(diskPath)
        // Missing directories are created, and the File is returned even when compressing or
        // writing threw.
        if (!pngDir.exists()) {
            pngDir.mkdirs()
        }
        val file = File(pngDir, fileName)
        if (file.exists()) {
            file.delete()
        }
        try {
            val out = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) // 保存为png, 100质量(无损)
            out.flush()
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return file
    }

    fun toMonochrome(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        // Holds one ARGB int per pixel in row-major order, so pixel (x, y) is at y * width + x.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        val BLACK = 0xFF000000.toInt()
        val WHITE = 0xFFFFFFFF.toInt()

        for (y in 0 until height) {
            for (x in 0 until width) {
                val index = y * width + x
                val color = pixels[index]
                // Only a pixel equal to Color.TRANSPARENT (all channels zero) becomes black; every
                // other pixel, including partly transparent ones, becomes white.
                pixels[index] = if (color == Color.TRANSPARENT) BLACK else WHITE
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
