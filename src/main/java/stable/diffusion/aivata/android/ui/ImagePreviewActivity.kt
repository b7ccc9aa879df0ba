/*
 * Shows one saved image file passed in through the intent, loads it with Glide into `bitmap`, and
 * offers delete, share, preview, HD upscale, face repair, reuse and NFT actions on it. The file
 * name's ProcessType, read once in onCreate, decides which buttons start disabled, whether
 * `repaired` starts true and whether the shown image carries a watermark. HD and face-repair
 * requests go to SdApi with the shared repairListener, which hides the loading dialog, locks
 * buttons and puts the decoded result into both the ImageView and `bitmap`. Actions that need
 * pixels read `bitmap` through getCurrentBitmap, which can replace it with a scaled copy. NFT
 * reward tips are refreshed in onCreate, in onResume and on every coin change; the coin listener
 * is registered in onCreate and removed in onDestroy.
 */
package stable.diffusion.aivata.android.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.alnoren.kit.CreateNftActivity

import app.ui.AppHelper
import app.ui.BitmapUtil
import app.ui.DateFormatter
import app.ui.ImagePreviewLauncher
import app.ui.MessageTextFactory
import app.ui.RepairListener
import app.ui.WatermarkUtil

import appstate.CoinManager

import app.config.RemoteConfig

import app.diffusion.net.SdApi

import imagecache.ImageCache
import imagecache.ProcessType

import sharing.ShareHelper
import app.uri.UriUtils

import app.ui2.LoadingDialog
import dialogs.PurchaseDialog
import dialogs.SliderSheet

import spans.SpannableBuilder

import stable.diffusion.aivata.android.R
import stable.diffusion.aivata.android.iap4.IabActivity

import java.io.File
import java.io.FileInputStream

class ImagePreviewActivity: AppCompatActivity() {

    /**
     * Null until Glide delivers the image, then replaced by getCurrentBitmap's scaled copy and by
     * HD or repair results; every pixel-based action reads it.
     */
    private var bitmap: Bitmap? = null
    /**
     * True for files that are already face-repaired or upscaled and after any result arrives; it
     * lowers the repair price and is passed to requestRestoreFace.
     */
    private var repaired: Boolean = false
    /**
     * True only for AI_EFFECT files, where the displayed and previewed image gets a watermark; an
     * HD or repair result clears it.
     */
    private var aiEffect: Boolean = false

    private val imBack: ImageView by lazy {
        findViewById(R.id.imageView_back)
    }

    private val tvTitle: TextView by lazy {
        findViewById(R.id.tv_title)
    }

    private val tvSubTitle: TextView by lazy {
        findViewById(R.id.tv_sub_title)
    }

    private val btShare: TextView by lazy {
        findViewById(R.id.bt_share)
    }

    private val btCreate: MaterialButton by lazy {
        findViewById(R.id.bt_create)
    }

    private val btNft: View by lazy {
        findViewById(R.id.bt_nft)
    }

    private val ivImage: ImageView by lazy {
        findViewById(R.id.iv_image)
    }

    private val btHd: MaterialTextView by lazy {
        findViewById(R.id.bt_hd)
    }

    private val btFaceRepair: MaterialTextView by lazy {
        findViewById(R.id.bt_face_repair)
    }

    private val btDelete: MaterialTextView by lazy {
        findViewById(R.id.bt_delete)
    }

    private val ivPreview: ImageView by lazy {
        findViewById(R.id.iv_preview)
    }

    private val tvNftTip: TextView by lazy {
        findViewById(R.id.tv_nft_tips)
    }

    private val tvNftFree: TextView by lazy {
        findViewById(R.id.tv_nft_free)
    }

    /**
     * Stays -1 when the caller passed no "_position"; it is handed back on delete so the caller
     * knows which entry went away.
     */
    private var position: Int = -1
    private var imageFile: File? = null

    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    fun onBackClicked(v: View) {
        onBackPressed()
    }

    /**
     * The result is set and the screen closed only when deletion returns true; on failure the
     * dialog closes and the screen stays. The button colour is set after show() because the
     * dialog's buttons exist only once it is shown.
     */
    fun onDeleteClicked(v: View) {
        AlertDialog.Builder(this)
            .setTitle(R.string.dialog_message_confirm_delete)
            .setPositiveButton(R.string.delete_it) { _, _ ->
                if (deleteImageFile()) {
                    val intent = Intent()
                    intent.putExtra("_position", position)
                    intent.putExtra("_file", imageFile)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
            .getButton(AlertDialog.BUTTON_POSITIVE)
            ?.setTextColor(ContextCompat.getColor(this, R.color.red))
    }

    fun onNftClicked(v: View) {
        // Resizes only when neither side is 512, so 512x768 is kept as is while 1024x1024 goes
        // through scaleForRepair; bitmap is replaced, so later actions see the resized image.
        // Before Glide has delivered the image the tap does nothing.
        getCurrentBitmap() ?: return

        // save bitmap to temp file
        val tempFile = newTempImageFile(cacheDir)
        // The PNG holds the in-memory bitmap, possibly scaled, not the original file's bytes.
        bitmap?.let { BitmapUtil.saveBitmapAsPng(it, tempFile) }

        CreateNftActivity.startCreateNft(this, Uri.fromFile(tempFile))

    }

    /**
     * For AI-effect images the preview must carry the watermark, so a watermarked copy of the
     * in-memory bitmap is written to a new cache PNG; other images are previewed straight from the
     * intent's file, even after an HD or repair result has replaced the shown bitmap.
     */
    fun onPreviewClicked(v: View) {
        if (aiEffect) {
            // save bitmap to temp file
            val tempFile = newTempImageFile(cacheDir)
            val watermarked = WatermarkUtil.addWatermark(this, bitmap)
            watermarked?.let { BitmapUtil.saveBitmapAsPng(it, tempFile) }
            ImagePreviewLauncher.showUriPreview(this, Uri.fromFile(tempFile), ivImage)
        } else {
            imageFile?.let { ImagePreviewLauncher.showUriPreview(this, Uri.fromFile(it), ivImage) }
        }
    }

    /**
     * Shares the intent's file, whose type is read from its name, so it does not change after a
     * result arrives here. Repaired and upscaled files go out unchanged; every other type is
     * watermarked into a new file first, and nothing is shared when that returns null.
     */
    fun onShareClicked(v: View) {
        imageFile?.let {
            val processType: ProcessType = ImageCache.getTypeFromName(it.name)
            if (processType == ProcessType.FACE_REPAIR || processType == ProcessType.UPSCALE) {
                shareFile(it)
            } else {
                val watermarked = WatermarkUtil.addWatermarkToFile(this, it)
                if (watermarked != null) {
                    shareFile(watermarked)
                }
            }
        }
    }

    fun onHdClicked(v: View) {
        // Before Glide has delivered the image there is nothing to size, so the tap does nothing.
        val current = bitmap ?: return
        val dialog = PurchaseDialog(this)
        // The offered size follows orientation: taller than wide gives 1536x2048, square
        // 2048x2048, wider 2048x1536; e.g. a 512x768 image offers 1536x2048.
        if (current.height > current.width) {
            dialog.setMessage(MessageTextFactory.formatSizeText(this, 1536, 2048))
        } else if (current.height == current.width) {
            dialog.setMessage(MessageTextFactory.formatSizeText(this, 2048, 2048))
        } else {
            dialog.setMessage(MessageTextFactory.formatSizeText(this, 2048, 1536))
        }

        // Confirm sends the super-resolution request without a coin check; the secondary action
        // opens the face-repair sheet instead.
        dialog.setDialogListener(object: PurchaseDialog.PurchaseListener {
            override fun onConfirm() {
                getCurrentBitmap()?.let {
                    loadingDialog.show()
                    // The loading dialog is dismissed by whichever repairListener callback fires.
                    SdApi.requestSuperResolution(this@ImagePreviewActivity, it, repairListener)
                }
            }

            override fun onSecondary() {
                showRepairDialog()
            }

            override fun onCancel() {
                // nothing to do
            }
        })
        dialog.show()

    }

    fun onFaceRepairClicked(v: View) {
        showRepairDialog()
    }

    fun onCreateClicked(v: View) {
        // Same resize rule as the NFT path: a bitmap with either side equal to 512 is passed on
        // unchanged, and nothing happens before the image has loaded.
        getCurrentBitmap() ?: return

        // save bitmap to temp file
        val tempFile = newTempImageFile(cacheDir)
        bitmap?.let { BitmapUtil.saveBitmapAsPng(it, tempFile) }

        AppHelper.openHomeWithImage(this, Uri.fromFile(tempFile).toString())
    }

    /**
     * Equal counts as enough: 10 coins against a cost of 10 returns true.
     */
    private fun hasEnoughCoins(needed: Int): Boolean {
        val total = CoinManager.getInstance().loadCoins()
        return total >= needed
    }

    /**
     * Code 0 means no error and shows nothing; 22007 and 22008 share the generic text and unknown
     * codes show the unknown-error text.
     */
    private fun showErrorMessage(code: Int) {
        if (code != 0) {
            val message: String = when (code) {
                22004 -> getString(R.string.fail_22004)
                22005 -> getString(R.string.fail_22005)
                22006 -> getString(R.string.fail_22006)
                22007 -> getString(R.string.fail_other)
                22008 -> getString(R.string.fail_other)
                else -> getString(R.string.unknown_error)
            }
            Toast.makeText(this@ImagePreviewActivity, message, Toast.LENGTH_SHORT).show()
        }
    }

    private val coinsListener = object : CoinManager.OnCoinsChangeListener {
        override fun onCoinsChanged(total: Int, lastEarned: Int) {
            refreshNftTips()
        }
    }

    /**
     * The file is turned into a shareable Uri by UriUtils before being handed to ShareHelper with
     * an image MIME type.
     */
    private fun shareFile(file: File) {
        ShareHelper.share(
            this,
            UriUtils.getFileUri(this, file),
            "image/*",
            "",
            "",
            ""
        )
    }

    /**
     * Files go into the folder given, named by the current time in milliseconds; this class never
     * removes them.
     */
    private fun newTempImageFile(folder: File): File {
        return File(folder, "${System.currentTimeMillis()}_.png")
    }

    /**
     * Returns false when there is no file or it no longer exists; otherwise it returns
     * File.delete's result.
     */
    private fun deleteImageFile(): Boolean {
        return if (imageFile != null && imageFile!!.exists()) {
            imageFile!!.delete()
        } else false
    }

    private fun showRepairDialog() {
        val repairDialog = SliderSheet()
        // Before any repair the price bundles super resolution: face_repair + super_resolution;
        // afterwards only face_repair.
        val repairPrice: Int =
            if (repaired) {
                RemoteConfig.instance.getStylePrice().face_repair
            } else {
                RemoteConfig.instance.getStylePrice().face_repair +
                        RemoteConfig.instance.getStylePrice().super_resolution
            }
        repairDialog.setCost(repairPrice)
        repairDialog.setOnClickCancelListener { repairDialog.dismiss() }
        // The sheet closes first; the coin check uses the cost the sheet reports, and too few
        // coins opens the purchase screen instead of sending a request.
        repairDialog.setOnClickRepairListener { _, strength, cost ->
            repairDialog.dismiss()
            if (hasEnoughCoins(cost)) {
                val current = getCurrentBitmap()
                current?.let {
                    loadingDialog.show()
                    SdApi.requestRestoreFace(
                        this,
                        strength,
                        repaired,
                        current,
                        repairListener
                    )
                }
            } else {
                IabActivity.start(this)
            }
        }
        repairDialog
            .show(supportFragmentManager, "repair")
    }

    /**
     * The scaled result is stored back into `bitmap`, so HD sizing, preview and the next actions
     * all see the scaled image.
     */
    private fun getCurrentBitmap(): Bitmap? {
        val current = bitmap
        if (current != null && current.width != 512 && current.height != 512) bitmap = BitmapUtil.scaleForRepair(current)
        return bitmap
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        // Callers must pass "_file": the `!!` below throws when it is missing.
        imageFile = intent?.getSerializableExtra("_file") as File?
        position = intent?.getIntExtra("_position", -1) ?: -1
        // FACE_REPAIR locks both HD and face repair; UPSCALE locks only HD, so face repair stays
        // possible. Both mark the image as repaired.
        when (ImageCache.getTypeFromName(imageFile!!.name)) {
            ProcessType.FACE_REPAIR -> {
                btHd.compoundDrawableTintList = getColorStateList(R.color.light_gray)
                btFaceRepair.compoundDrawableTintList = getColorStateList(R.color.light_gray)
                btHd.isEnabled = false
                btFaceRepair.isEnabled = false
                repaired = true
            }
            ProcessType.UPSCALE -> {
                btHd.compoundDrawableTintList = getColorStateList(R.color.light_gray)
                btHd.isEnabled = false
                repaired = true
            }
            ProcessType.AI_EFFECT -> {
                aiEffect = true
            }
            else -> {}
        }

        btShare.setText(R.string.share)
        imBack.setOnClickListener { v -> onBackClicked(v) }
        btDelete.setOnClickListener { v -> onDeleteClicked(v) }
        btShare.setOnClickListener { v -> onShareClicked(v) }
        btHd.setOnClickListener { v -> onHdClicked(v) }
        btFaceRepair.setOnClickListener { v -> onFaceRepairClicked(v) }
        btCreate.setOnClickListener { v -> onCreateClicked(v) }
        btNft.setOnClickListener { v -> onNftClicked(v) }

        imageFile?.let {
            val title: Pair<String, String> = DateFormatter.formatDateTime(this, it.lastModified())
            tvTitle.text = title.first
            tvSubTitle.text = title.second
        }

        ivPreview.setOnClickListener { v -> onPreviewClicked(v) }
        // Glide loads asynchronously; until onResourceReady runs, `bitmap` is null and the
        // pixel-based actions return early.
        Glide.with(this)
            .asBitmap()
            .load(imageFile)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    bitmap = resource
                    // Only the displayed copy is watermarked; `bitmap` keeps the unmarked pixels
                    // that the other actions use.
                    if (aiEffect) { //立即应用watermark
                        ivImage.setImageBitmap(WatermarkUtil.addWatermark(this@ImagePreviewActivity, bitmap))
                    } else {
                        ivImage.setImageBitmap(bitmap)
                    }
                }
            })
        // Paired with the removal in onDestroy so the singleton CoinManager does not keep calling
        // into a destroyed activity.
        CoinManager.getInstance().addOnCoinsChangeListener(coinsListener)
        refreshNftTips()
    }

    override fun onDestroy() {
        super.onDestroy()
        CoinManager.getInstance().removeOnCoinsChangeListener(coinsListener)
    }

    override fun onResume() {
        super.onResume()
        // Refreshing here picks up reward changes made while another screen, such as the purchase
        // screen, was in front.
        refreshNftTips()
    }

    /**
     * With rewards the tip and free label show; with none the free label is GONE while the tip is
     * INVISIBLE and keeps its space. The text is rebuilt every time, e.g. a count of 3 appends "3"
     * in purple after the nft_for string.
     */
    private fun refreshNftTips() {
        val rewardCount = CoinManager.getInstance().rewardCount
        if (rewardCount > 0) {
            tvNftFree.visibility = View.VISIBLE
            tvNftTip.visibility = View.VISIBLE
        } else {
            tvNftFree.visibility = View.GONE
            tvNftTip.visibility = View.INVISIBLE
        }

        val spans = SpannableBuilder(this)
            .append(getString(R.string.nft_for))
            .appendColored(rewardCount.toString(), ContextCompat.getColor(this, R.color.purple_light))
            .build()

        tvNftTip.text = spans
    }


    /**
     * Shared by the super-resolution and face-repair requests; every callback first dismisses the
     * loading dialog.
     */
    private val repairListener = object : RepairListener() {
        // Buttons lock and `repaired` is set before the file check, so even an empty result file
        // ends HD; only a non-empty file replaces the image. Clearing aiEffect stops the watermark
        // for later previews.
        override fun onHdImageReady(hd2048File: File) {
            loadingDialog.dismiss()
            repaired = true
            btHd.compoundDrawableTintList =
                getColorStateList(R.color.light_gray)
            btHd.isEnabled = false
            if (!AppHelper.isNonEmptyFile(hd2048File)) return
            val hdBitmap = FileInputStream(hd2048File).use { BitmapFactory.decodeStream(it) }
            aiEffect = false
            ivImage.setImageBitmap(hdBitmap)
            bitmap = hdBitmap
        }

        // Locks both actions, since a repaired image is also 2048-sized; the image is swapped only
        // when the file has content.
        override fun onRepairImageReady(repair2048File: File, url512: String) {
            loadingDialog.dismiss()
            repaired = true
            btHd.compoundDrawableTintList =
                getColorStateList(R.color.light_gray)
            btFaceRepair.compoundDrawableTintList =
                getColorStateList(R.color.light_gray)
            btHd.isEnabled = false
            btFaceRepair.isEnabled = false
            if (!AppHelper.isNonEmptyFile(repair2048File)) return
            val repairedBitmap = FileInputStream(repair2048File).use { BitmapFactory.decodeStream(it) }
            aiEffect = false
            ivImage.setImageBitmap(repairedBitmap)
            bitmap = repairedBitmap
        }

        // A null message only closes the dialog; a numeric one such as "22005" maps through
        // showErrorMessage, and any other text is shown as it is.
        override fun onFailure(message: String?) {
            loadingDialog.dismiss()
            if (null == message) return
            try {
                showErrorMessage(message.toInt())
            } catch (ignored: NumberFormatException) {
                Toast.makeText(this@ImagePreviewActivity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
