/*
 * Displays an image file with a save button. Saving copies the file through MediaStoreHelper into
 * shared pictures under a name stamped with the current millis. It then reports success with a
 * result intent and a toast and disables the button. The launcher companion starts the screen for
 * a result, passing the file, an optional already-saved file and a title flag.
 */
package stable.diffusion.aivata.android.ui

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.ui.AppHelper
import com.google.android.material.button.MaterialButton
import logging.MediaStoreHelper
import media.DirectoryType
import stable.diffusion.aivata.android.R
import java.io.File

/**
 * Shows a created image and saves it to the gallery (Pictures/AiVata). The path of the saved image
 * goes back to the caller under "SAVE_RESULT_CALLACK" (request code 5), and a caller that passes
 * that path again gets the screen in its saved state.
 */
class SaveImageActivity : AppCompatActivity() {

    companion object launcher {
        /**
         * The text-to-image tab opens its downloaded result with fromTxt2Img set, which titles the
         * screen as that result.
         */
        fun open(activity: Activity, file: File, savedFile: File?, fromTxt2Img: Boolean) {
            val intent = Intent(activity, SaveImageActivity::class.java)
            // These extra keys must match the ones read in onCreate.
            intent.putExtra("_file", file)
            intent.putExtra("_saved_file", savedFile)
            intent.putExtra("_from_txt2img", fromTxt2Img)
            activity.startActivityForResult(intent, 5)
        }

        fun start(activity: Activity, file: File, savedFile: File?) {
            open(activity, file, savedFile, false)
        }
    }

    private lateinit var file: File

    private val btnSave: MaterialButton by lazy { findViewById(R.id.btn_save_image) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_image)
        // The _file extra must be present; otherwise the cast fails.
        file = intent.getSerializableExtra("_file") as File
        findViewById<TextView>(R.id.tv_save_title).setText(
            if (intent.getBooleanExtra("_from_txt2img", false)) R.string.t2i_result else R.string.t2i_save_title
        )
        findViewById<ImageView>(R.id.iv_save_back).setOnClickListener { onBackPressed() }
        // Decoded on the main thread; a file that cannot be decoded leaves the view empty.
        findViewById<ImageView>(R.id.iv_save_image).setImageBitmap(BitmapFactory.decodeFile(file.path))
        if (AppHelper.isNonEmptyFile(intent.getSerializableExtra("_saved_file") as File?)) {
            showSaved()
        }
        btnSave.setOnClickListener { saveToGallery() }
    }

    private fun saveToGallery() {
        val directory = MediaStoreHelper.getRelativePath(DirectoryType.PICTURE, "AiVata")
        // A name taken from the current time gives each save a distinct entry.
        val uri = MediaStoreHelper.insertImage(contentResolver, file, directory, "${System.currentTimeMillis()}.png")
        // On a null uri nothing is shown and the button stays enabled, so the user can try again.
        if (uri != null) {
            // The saved image's path: passed back in, it opens this screen as saved.
            setResult(Activity.RESULT_OK, Intent().putExtra("SAVE_RESULT_CALLACK", file.absolutePath))
            Toast.makeText(this, R.string.t2i_saved, Toast.LENGTH_SHORT).show()
            showSaved()
        }
    }

    private fun showSaved() {
        // Disabling the button keeps one screen from storing the image twice.
        btnSave.setText(R.string.t2i_saved)
        btnSave.isEnabled = false
    }
}
