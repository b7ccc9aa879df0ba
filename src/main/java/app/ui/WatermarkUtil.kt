/*
 * Stamps a bundled watermark asset into the bottom-right corner of a bitmap, and can write the
 * result to a new PNG in the cache directory. addWatermarkToFile decodes the file, addWatermark
 * loads and shrinks the asset with scaleBitmap, drawWatermark composites both images onto a fresh
 * bitmap, and BitmapUtil.saveBitmapAsPng stores the result.
 */
package app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import java.io.File
import java.io.FileInputStream

object WatermarkUtil {

    fun drawWatermark(origin: Bitmap?, watermark: Bitmap, x: Float, y: Float): Bitmap? {
        if (origin == null) return null
        // The original is copied into a new ARGB_8888 bitmap, so the input bitmap is left
        // untouched.
        val newBitmap = Bitmap.createBitmap(origin.width, origin.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        canvas.drawBitmap(origin, 0f, 0f, null)
        canvas.drawBitmap(watermark, x, y, null)
        canvas.save()
        canvas.restore()
        return newBitmap
    }

    fun addWatermark(context: Context, originBmp: Bitmap?): Bitmap? {
        // Load the watermark image from the assets and calculate its position in the image.
        val wmBitmap = BitmapFactory.decodeStream(context.assets.open("im_watermark.png"))
        // Shrinks the asset to 70 percent; scaleBitmap recycles the decoded asset.
        val watermarkResBitmap = scaleBitmap(wmBitmap!!, 0.7f)
        // Leaves a 20 pixel margin: a 1000x800 image with a 200x100 asset, 140x70 after scaling,
        // gets the watermark at (840, 710).
        return drawWatermark(originBmp!!,
            watermarkResBitmap,
            (originBmp.width - watermarkResBitmap.width - 20).toFloat(),
            (originBmp.height - watermarkResBitmap.height - 20).toFloat())
    }

    fun addWatermarkToFile(context: Context, imgFile: File): File? {
        val origin = addWatermark(context, BitmapFactory.decodeStream(FileInputStream(imgFile)))
        if (origin != null) {
            // The name comes from the current milliseconds, so the source file is never
            // overwritten.
            val copyFile = File(context.cacheDir, "${System.currentTimeMillis()}.png")
            BitmapUtil.saveBitmapAsPng(origin, copyFile)
            if (AppHelper.isNonEmptyFile(copyFile)) {
                return copyFile
            }
        }
        return null
    }

    fun scaleBitmap(origin: Bitmap, scale: Float): Bitmap {
        val matrix = Matrix()
        matrix.preScale(scale, scale)
        val newBitmap = Bitmap.createBitmap(origin, 0, 0, origin.width, origin.height, matrix, false)
        // createBitmap may return origin itself; only a distinct result lets origin be recycled,
        // after which callers must not use origin.
        if (newBitmap == origin) {
            return newBitmap
        }
        origin.recycle()
        return newBitmap
    }
}
