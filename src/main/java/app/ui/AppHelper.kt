/*
 * Groups app-wide helpers that read and write two preference flags through PrefsStore, read the
 * app version, check files, show a rating dialog and open the home screen with an image. Each
 * flag's getter and setter repeat the same key string, so a key changed in one place must change
 * in its partner too.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.ads.PrefsStore
import dialogs.RepairDialog
import java.io.File
import market.StoreLauncher
import stable.diffusion.aivata.android.ui.HomeActivity

object AppHelper {

    /**
     * Writes both first-run preferences: the manual flag always becomes true, while the ad flag
     * takes the given value.
     */
    fun saveFirstRunFlags(context: Context, shouldShowAd: Boolean) {
        setUserManualClicked(context)
        setShowAd(context, shouldShowAd)
    }

    fun isUserManualClicked(context: Context): Boolean {
        return PrefsStore.get(context, "user_manual_click", false) as Boolean
    }

    fun shouldShowAd(context: Context): Boolean {
        return PrefsStore.get(context, "GREATE_PICTURE_SHOW_AD", true) as Boolean
    }

    fun getVersionName(context: Context): String {
        return try {
            // If the package lookup throws NameNotFoundException, this returns an empty string
            // instead.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    fun isNonEmptyFile(file: File?): Boolean {
        return file != null && file.exists() && file.length() > 0L
    }

    fun showRateDialog(context: Context) {
        val dialog = RepairDialog(context)
        dialog.setDialogListener(object : RepairDialog.RepairListener {
            override fun onConfirm() {
                // Requires an Activity context, because the context is cast to Activity here.
                StoreLauncher.openStorePage(context as Activity, context.packageName)
            }

            override fun onCancel() {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    fun setUserManualClicked(context: Context) {
        PrefsStore.put(context, "user_manual_click", true)
    }

    fun setShowAd(context: Context, shouldShow: Boolean) {
        PrefsStore.put(context, "GREATE_PICTURE_SHOW_AD", shouldShow)
    }

    fun openHomeWithImage(context: Context, saveImageUri: String) {
        val intent = Intent(context, HomeActivity::class.java)
        intent.putExtra("SAVE_IMAGE", saveImageUri)
        context.startActivity(intent)
    }
}
