/*
 * Shows a photo and improves it by sending it to SdApi, either as face restoration (weighted by
 * the slider) or as super-resolution, then lets the user compare the before and after images and
 * save the result to the gallery. The launcher passes the source file and the mode as extras.
 * onCreate reads them, and updateEnhanceUi sets creditCost from the RemoteConfig prices and picks
 * the button text. The action button either enhances at once, starts a rewarded ad whose reward
 * triggers enhancement in adListener, or opens the purchase screen. enhanceListener stores the
 * returned file in resultFile, enables compare and save, and refreshes coins.
 */
package stable.diffusion.aivata.android.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.slider.Slider

import app.ads.AdEventListener
import app.ads.AdLoadState
import app.ads.AdManager
import app.ads.AdProvider

import app.ui.AppHelper
import app.ui.BitmapUtil
import app.ui.MessageTextFactory
import app.ui.RepairListener

import app.diffusion.net.CoinsCallback
import app.diffusion.net.SdApi

import app.userauth.Logger

import appstate.CoinManager

import app.config.RemoteConfig

import spans.SpannableBuilder

import media.DirectoryType

import logging.MediaStoreHelper

import app.ui2.LoadingDialog

import java.io.File

import stable.diffusion.aivata.android.R
import stable.diffusion.aivata.android.iap4.IabActivity
import stable.diffusion.aivata.android.view.CompareView

class PhotoEnhanceActivity : AdsActivity() {
    companion object Launcher {
        /**
         * Launches only when the file exists and is non-empty; otherwise the call does nothing.
         * The extra keys must match the ones read in onCreate.
         */
        fun start(context: Context, file: File, faceRepair: Boolean) {
            if (file.exists() && file.length() > 0) {
                val intent = Intent(context, PhotoEnhanceActivity::class.java)
                // File is Serializable, so onCreate reads it back with getSerializableExtra.
                intent.putExtra("_file", file)
                intent.putExtra("_face_repair", faceRepair)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Views are looked up lazily on first access, so none may be touched before setContentView in
     * onCreate.
     */
    private val ivBack by lazy { findViewById<ImageView>(R.id.iv_back) }
    private val ivCompare by lazy { findViewById<ImageView>(R.id.iv_compare) }
    private val tvSave by lazy { findViewById<TextView>(R.id.tv_save) }
    private val ivImage by lazy { findViewById<ImageView>(R.id.iv_image) }
    private val tvSlider by lazy { findViewById<TextView>(R.id.tv_slider) }
    private val slider by lazy { findViewById<Slider>(R.id.slider) }
    private val mbAction by lazy { findViewById<MaterialButton>(R.id.mb_action) }
    private val tvTip by lazy { findViewById<TextView>(R.id.tv_tip) }
    private val layoutFaceRepair by lazy { findViewById<View>(R.id.layout_face_repair) }
    private val compareView by lazy { findViewById<CompareView>(R.id.compare_view) }

    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(this) }

    /**
     * Set by onAdReward and consumed by onAdClosed, which clears it whether or not enhancement ran.
     */
    private var rewardGranted: Boolean = false

    /**
     * Assigned first in onCreate; startEnhance and the compare toggle both decode it again into a
     * bitmap.
     */
    private lateinit var sourceFile: File

    /**
     * repairFile is filled by the face-repair callback and hdFile by the super-resolution one.
     * resultFile holds whichever arrived last and is what saveResult inserts.
     */
    private var repairFile: File? = null
    private var hdFile: File? = null
    private var resultFile: File? = null

    private var faceRepair = false
    /**
     * The default is replaced by updateEnhanceUi in onCreate before the button can be clicked, and
     * the click handler compares the balance against it.
     */
    private var creditCost = 100

    /**
     * Lets onRequestPermissionsResult pick out the answer to this activity's own storage request.
     */
    private val permissionRequestCode = 190

    /**
     * Zero shows nothing, and 22007 and 22008 share one message. Any other non-zero code gets the
     * unknown-error text, e.g. onFailure("22005") becomes 22005 and shows fail_22005.
     */
    private fun showEnhanceError(error: Int) {
        if (error != 0) {
            val message = when (error) {
                22004 -> getString(R.string.fail_22004)

                22005 -> getString(R.string.fail_22005)

                22006 -> getString(R.string.fail_22006)

                22007, 22008 -> getString(R.string.fail_other)

                else -> getString(R.string.unknown_error)
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    // Refreshes the coin balance, then updates the action button
    private fun requestCoins() {
        SdApi.requestCoins(this, object : CoinsCallback() {
            // The passed count is ignored; updateEnhanceUi reads the balance from CoinManager
            // itself.
            override fun onCoinsReceived(coins: Int) {
                updateEnhanceUi()
            }

            override fun onFailure(error: String?) {
                // On failure the button text keeps its previous state.
                Logger.logDebug("onResponseFailed: $error")
            }
        })
    }

    /**
     * Lazy, so the single listener object is created when initAds registers it with AdManager.
     */
    private val adListener: AdEventListener by lazy {
        object : AdEventListener {
            override fun onAdLoaded() {
            }

            override fun onAdFailed() {
            }

            // Starts the enhancement once a rewarded ad has granted its reward
            override fun onAdClosed(provider: AdProvider?) {
                if (rewardGranted) {
                    startEnhance()
                }
                rewardGranted = false
            }

            override fun onAdStateChanged(provider: AdProvider?) {}
            /**
             * Only sets the flag; enhancement waits for onAdClosed, so it starts after the ad has
             * left the screen.
             */
            override fun onAdReward(provider: AdProvider?, type: String?, amount: Int) {
                rewardGranted = true
            }

            override fun onAdDismissed() {}
        }
    }

    private fun checkStoragePermissionAndSave() {
        // From Android 10 the gallery insert needs no storage permission, and from Android 13 the
        // legacy write permission is never granted, so it is asked for only on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            saveResult()
        } else {
            // When a rationale is due, the dialog explains first and its confirm button requests
            // again; otherwise the system prompt is requested directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
            }
        }
    }

    private fun saveResult() {
        // Millisecond timestamp names avoid clashes between saves, e.g. 1234567890123.png.
        val filename = System.currentTimeMillis().toString() + ".png"
        val directory = MediaStoreHelper.getRelativePath(DirectoryType.PICTURE, "AiVata")
        val file = MediaStoreHelper.insertImage(contentResolver, resultFile, directory, filename)
        // The success toast appears only when insertImage returns a file; a null result is
        // silent.
        file?.let { Toast.makeText(this, "Saved successfully", Toast.LENGTH_SHORT).show() }
    }

    /**
     * The negative button only dismisses; the positive button repeats the request with the same
     * code, so the answer returns to onRequestPermissionsResult.
     */
    private fun showPermissionDialog() {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(R.string.warning)
            .setMessage(R.string.please_grant_storage_permission)
            .setNegativeButton(resources.getString(R.string.cancel)) { dialog, which ->
                dialog.dismiss()
            }
            .setPositiveButton(resources.getString(R.string.confirm)) { _, _ ->
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    permissionRequestCode
                )
            }
            .show()
    }

    override fun initAds() {
        AdManager.getInstance().addListener(adListener)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // A cancelled request can return empty grantResults, which falls to the denied toast
            // just like an explicit refusal.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveResult()
            } else {
                Toast.makeText(this, R.string.permission_denied_toast, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The three button texts mirror the three branches of the mbAction click handler. For example,
     * with prices of 20 for super-resolution and 30 for face repair, face mode costs 50. A balance
     * of 40 with a reward ready then shows the watch-ad text.
     */
    private fun updateEnhanceUi() {
        if (faceRepair) {
            creditCost = RemoteConfig.instance.getStylePrice().super_resolution + RemoteConfig.instance.getStylePrice().face_repair
            tvTip.visibility = View.VISIBLE
            if (CoinManager.getInstance().loadCoins() >= creditCost) {
                mbAction.text = MessageTextFactory.buildRemainingText(this, creditCost)
            } else {
                if (AdManager.getInstance().isRewardReady) {
                    mbAction.text = getString(R.string.res_enhance_watch_ad)
                } else {
                    mbAction.text = getString(R.string.res_enhance_insufficient_credits)
                }
            }
            layoutFaceRepair.visibility = View.VISIBLE

            // The slider label and tip are built only in face-repair mode, since the slider weight
            // is used only by requestRestoreFace.
            tvSlider.text = SpannableBuilder(this)
                .append(getString(R.string.face_res_weight))
                .appendStyled(getString(R.string.example_res_weight), getColor(R.color.silver), Typeface.BOLD)
                .build()

            tvTip.text = SpannableBuilder(this)
                .appendIcon(R.drawable.ic_tip, null)
                .append(getString(R.string.res_enhance_tip_1))
                .appendStyled(getString(R.string.res_enhance_tip_2), getColor(R.color.main_theme_dark), Typeface.BOLD)
                .append(getString(R.string.res_enhance_tip_3))
                .build()
        } else {
            // INVISIBLE rather than GONE keeps the hidden views' space, so the layout does not
            // shift between modes.
            tvTip.visibility = View.INVISIBLE
            layoutFaceRepair.visibility = View.INVISIBLE
            creditCost = RemoteConfig.instance.getStylePrice().super_resolution
            if (CoinManager.getInstance().loadCoins() >= creditCost) {
                mbAction.text = MessageTextFactory.buildRemainingText(this, creditCost)
            } else {
                if (AdManager.getInstance().isRewardReady) {
                    mbAction.text = getString(R.string.watch_ad_for_credits)
                } else {
                    mbAction.text = getString(R.string.res_enhance_insufficient_credits)
                }
            }
        }
    }

    private fun startEnhance() {
        // Both onRepairImageReady and onHdImageReady, as well as onFailure, dismiss this dialog.
        loadingDialog.show()
        if (faceRepair) {
            // The slider value is sent as the restoration weight, and the source is decoded into a
            // full bitmap for each request.
            SdApi.requestRestoreFace(
                this,
                slider.value.toDouble(),
                false,
                sourceFile.inputStream().use { BitmapFactory.decodeStream(it) },
                enhanceListener
            )
        } else {
            SdApi.requestSuperResolution(
                this,
                sourceFile.inputStream().use { BitmapFactory.decodeStream(it) },
                enhanceListener
            )
        }
    }

    /**
     * Created with the activity, before onCreate; its view accesses run only when a callback
     * fires, after the views exist.
     */
    private val enhanceListener = object : RepairListener() {
        override fun onRepairImageReady(repair2048File: File, url512: String) {
            loadingDialog.dismiss()
            repairFile = repair2048File
            resultFile = repairFile
            ivCompare.isEnabled = true
            tvSave.isEnabled = true
            tvSave.setTextColor(getColor(R.color.material_black))
            ivCompare.imageTintList = ColorStateList.valueOf(getColor(R.color.material_black))
            // Once a result arrives, the action button stays disabled for the rest of this
            // activity, so one activity instance enhances at most once.
            mbAction.isEnabled = false
            Toast.makeText(
                this@PhotoEnhanceActivity,
                getString(R.string.credit_consume_successfully),
                Toast.LENGTH_SHORT
            ).show()

            BitmapUtil.loadImage(
                this@PhotoEnhanceActivity,
                resultFile,
                ivImage
            )

            // The coin refresh rebuilds the button text from the new balance after credits were
            // consumed.
            requestCoins()
        }

        override fun onFailure(message: String?) {
            loadingDialog.dismiss()
            // A null message only closes the dialog. A non-numeric message is shown as it is.
            message?.let {
                try {
                    showEnhanceError(it.toInt())
                } catch (e: NumberFormatException) {
                    Toast.makeText(this@PhotoEnhanceActivity, it, Toast.LENGTH_SHORT).show()
                }
            }
        }

        override fun onHdImageReady(hd2048File: File) {
            loadingDialog.dismiss()
            hdFile = hd2048File
            resultFile = hd2048File
            ivCompare.isEnabled = true
            tvSave.isEnabled = true
            tvSave.setTextColor(getColor(R.color.material_black))
            ivCompare.imageTintList = ColorStateList.valueOf(getColor(R.color.material_black))
            mbAction.isEnabled = false

            BitmapUtil.loadImage(
                this@PhotoEnhanceActivity,
                resultFile,
                ivImage
            )
            Toast.makeText(
                this@PhotoEnhanceActivity,
                getString(R.string.credit_consume_successfully),
                Toast.LENGTH_SHORT
            ).show()
            requestCoins()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_enhance)

        // If the file is no longer non-empty, the activity closes before any further UI setup.
        sourceFile = intent.getSerializableExtra("_file") as File
        if (AppHelper.isNonEmptyFile(sourceFile).not()) {
            finish()
            return
        }
        faceRepair = intent.getBooleanExtra("_face_repair", false)

        // Runs before the click listeners are set, so creditCost and the button text match the
        // mode from the start.
        updateEnhanceUi()

        BitmapUtil.loadImage(
            this,
            sourceFile,
            ivImage
        )
        // Save and compare stay disabled until a result callback enables them.
        tvSave.isEnabled = false
        ivCompare.isEnabled = false
        ivCompare.imageTintList = ColorStateList.valueOf(Color.GRAY)

        ivBack.setOnClickListener { onBackPressed() }
        tvSave.setOnClickListener { checkStoragePermissionAndSave() }


        mbAction.setOnClickListener {
            // Enough coins start enhancement at once. Otherwise a ready rewarded ad is used, and
            // failing that the purchase screen opens.
            if (CoinManager.getInstance().loadCoins() >= creditCost) {
                startEnhance()
            } else {
                if (AdManager.getInstance().isRewardReady) {
                    // On AD_OK nothing more happens here; enhancement starts only through
                    // adListener, once onAdReward and then onAdClosed arrive.
                    if (AdManager.getInstance().initCurrentProvider() != AdLoadState.AD_OK) {
                        Toast.makeText(this, R.string.ad_failed_to_load, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    IabActivity.start(this)
                }
            }
        }

        ivCompare.setOnClickListener {
            // Toggles between the single image and the before/after CompareView, swapping the icon
            // and clearing the tint each time.
            if (compareView.visibility == View.VISIBLE) {
                compareView.visibility = View.INVISIBLE
                ivImage.visibility = View.VISIBLE
                ivCompare.imageTintList = null
                ivCompare.setImageResource(R.drawable.ic_compare)
            } else {
                // The compare target follows the mode; while no result exists it is null, and the
                // click does nothing.
                val target = if (faceRepair) repairFile else hdFile
                target?.let {
                    val beforeBitmap = sourceFile.inputStream().use { BitmapFactory.decodeStream(it) }
                    val afterBitmap = it.inputStream().use { stream -> BitmapFactory.decodeStream(stream) }
                    ivImage.visibility = View.INVISIBLE
                    compareView.visibility = View.VISIBLE
                    compareView.setBitmaps(beforeBitmap, afterBitmap)
                    ivCompare.imageTintList = null
                    ivCompare.setImageResource(R.drawable.ic_fixed)
                }
            }
        }
    }
}
