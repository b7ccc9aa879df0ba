/*
 * Lets the user pick an image, pixelate it into square mosaic cells, and save either image to the
 * shared picture collection. A picked image comes back in onActivityResult and is kept in
 * selectedBitmap. The pixelate button renders a mosaic from that bitmap and shows it.
 * Long-pressing either image saves it, and the mosaic is rebuilt from selectedBitmap on every such
 * save. Cell size and radius scale with the image height against a 768-pixel reference.
 */
package stable.diffusion.aivata.android.ui

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.ui.BitmapUtil
import app.ui.ImagePicker
import image.mosaic.MosaicOptions
import image.mosaic.MosaicRenderer
import logging.MediaStoreHelper
import media.DirectoryType
import stable.diffusion.aivata.android.R
import java.io.File

class TestPixelateActivity : AppCompatActivity() {
    /**
     * Stays null until an image is picked, so the pixelate and save handlers check it first.
     */
    var selectedBitmap: Bitmap? = null
    val imSelect: ImageView by lazy {
        findViewById(R.id.im_select)
    }
    val imPixelate: ImageView by lazy {
        findViewById(R.id.im_piexlate)
    }
    val btnPixel: Button by lazy {
        findViewById(R.id.btn_pixel)
    }
    val btnSelect: Button by lazy {
        findViewById(R.id.btn_select)
    }
    /**
     * Reference height: an image this tall gets cell size lowFactor and radius highFactor.
     */
    val maxSize: Float = 768f;
    val lowFactor = 6f;
    val highFactor = 8f;
    fun onSelectClick(view: View?) {
        ImagePicker.pickImage(this)
    }
  
    fun onPixelateClick(view: View?) {
        // nothing to pixelate until an image has been picked
        val source = selectedBitmap ?: return
        val bitmap = pixelate(source)
        imPixelate.setImageBitmap(bitmap)
    }
  
    /**
     * Returning true consumes the long press, so no ordinary click fires after it.
     */
    fun onSelectLongClick(view: View?): Boolean {
        saveBitmap(selectedBitmap)
        return true
    }
  
    fun onPixelateLongClick(view: View?): Boolean {
        val source = selectedBitmap ?: return true
        saveBitmap(pixelate(source))
        return true
    }
  
    fun pixelate(bitmap: Bitmap): Bitmap {
        // Height 1536 gives a ratio of 2, so cellSize 12 and radius 16; height 768 gives 6 and 8.
        val cellSize = (bitmap.height / maxSize) * lowFactor
        var radius = ((bitmap.height / maxSize) * highFactor)
        // With factors 6 and 8 the values can only match when the ratio is 0, which happens at
        // height 0, and radius then becomes 2.
        if (cellSize == radius)
            radius += 2
        val options = MosaicOptions.Builder(MosaicOptions.Shape.Square)
            .setCellSize(cellSize)
            .setRadius(radius)
            .getOptions()
        val output = MosaicRenderer.createMosaic(bitmap, options)
        return output
    }
  
    fun saveBitmap(bitmap: Bitmap?) {
        if (bitmap != null) {
            // A millisecond timestamp name keeps separate saves from clashing.
            val fileName = System.currentTimeMillis().toString() + ".png"
            val directory = MediaStoreHelper.getRelativePath(DirectoryType.PICTURE, "AiVata")
            // Every save writes to this same cache file, overwriting the last one, before it is
            // handed to insertImage.
            val tempFile = File(cacheDir, "temporary_image.png")
            BitmapUtil.saveBitmapAsPng(bitmap, tempFile)
            val mediaId = MediaStoreHelper.insertImage(contentResolver, tempFile, directory, fileName)
            // A null id shows no message, so a failed insert goes unseen.
            if (mediaId != null) {
                Toast.makeText(this, "Saved successfully", Toast.LENGTH_SHORT).show()
            }
        }
    }
  
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and results with no data Uri are ignored, and the earlier selection
        // is kept.
        if (data != null) {
            if (requestCode == ImagePicker.REQUEST_CODE) {
                if (data.data != null) {
                    selectedBitmap = BitmapUtil.loadBitmapWithOrientation(contentResolver, data.data!!)
                    imSelect.setImageBitmap(selectedBitmap)
                }
            }
        }
    }
  
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_pixelate)
        // Method references fit the click and long-click listener interfaces directly.
        btnSelect.setOnClickListener(this::onSelectClick);
        btnPixel.setOnClickListener(this::onPixelateClick);
        imSelect.setOnLongClickListener(this::onSelectLongClick);
        imPixelate.setOnLongClickListener(this::onPixelateLongClick);
    }
}
