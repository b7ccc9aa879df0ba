/*
 * Shows the home layout, keeps the URI from the SAVE_IMAGE extra, and passes it with a chosen
 * style to the photo editor.
 */
package stable.diffusion.aivata.android.ui

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.userauth.Logger
import stable.diffusion.aivata.android.R
import stable.diffusion.aivata.android.model.CategoriesModel
import app.ui.AccessChecker

class HomeActivity: AppCompatActivity() {
    @JvmField
    var saveImageUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Stored for openEditWithStyle, which sends it back to the editor as a string.
        saveImageUri = Uri.parse( intent.getStringExtra("SAVE_IMAGE"))
    }

    fun openEditWithStyle(style: CategoriesModel.CategoriesDetailStyleModel) {
        try {
            // The editor opens, and this activity finishes, only when isBlocked() returns false.
            if (!AccessChecker.isBlocked()) {
                EditPhotoNextActivity.Launcher.start(
                    this, saveImageUri!!.toString(), style, true
                )
                // Finishing here removes this screen once the editor has been launched.
                finish()
            }
        } catch (e: Exception) {
            // Any exception in the launch is only logged, so this activity stays open.
            Logger.logDebugTagged("MainActviity", "selectPhoto" + e)
        }
    }
}
