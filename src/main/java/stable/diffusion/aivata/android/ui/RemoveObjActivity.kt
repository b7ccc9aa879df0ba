/*
 * Lets the user paint over parts of an image, then sends the image plus a mask built from those
 * strokes to SdApi for inpainting and shows the returned picture. onCreate must run first: it
 * loads originalBitmap, which processImage and resizeBitmap depend on. A success replaces the
 * displayed image, caches it as savedFile and makes it the new originalBitmap, so later edits
 * build on the latest result. The action button runs processing when coins cover inpaintCost;
 * otherwise it goes to an ad or to purchase, and the ad listener runs processing when an ad closes
 * after granting a reward.
 */
package stable.diffusion.aivata.android.ui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.ads.AdEventListener
import app.ads.AdLoadState
import app.ads.AdManager
import app.ads.AdProvider
import appstate.CoinManager
import app.callback.ResponseCallback
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider
import app.config.RemoteConfig
import app.ui2.LoadingDialog
import imagecache.ImageCache
import imagecache.ProcessType
import app.userauth.Logger
import media.DirectoryType
import app.diffusion.net.CoinsCallback
import app.diffusion.net.SdApi
import org.json.JSONObject
import spans.SpannableBuilder
import logging.MediaStoreHelper
import app.ui.AppHelper
import app.ui.BitmapUtil
import app.ui.MessageTextFactory
import java.io.File
import java.io.FileInputStream
import stable.diffusion.aivata.android.R
import stable.diffusion.aivata.android.iap4.IabActivity
import stable.diffusion.aivata.android.view.CompareView
import stable.diffusion.aivata.android.view.DrawingImageView

class RemoveObjActivity : AdsActivity() {

    companion object {
        /**
         * Returns silently for a missing or zero-length file; the File travels as a Serializable
         * extra under "_file", which onCreate reads back.
         */
        fun start(context: Context, file: File) {
            if (!file.exists() || file.length() == 0L) return
            val intent = Intent(context, RemoveObjActivity::class.java)
            intent.putExtra("_file", file)
            context.startActivity(intent)
        }
    }

    private var inputFile: File? = null
    private var savedFile: File? = null
    /**
     * Set by onAdReward and consumed and cleared by onAdClosed.
     */
    var rewardGranted = false
    /**
     * Stays null until the first successful inpaint, and saveToGallery does nothing while it is
     * null.
     */
    var resultBitmap: Bitmap? = null
    /**
     * Reassigned to each result, so the next mask is applied to the latest image rather than the
     * file that was first opened.
     */
    var originalBitmap: Bitmap? = null
    private val ivBack by lazy { findViewById<ImageView>(R.id.ivBack) }
    private val ivCompare by lazy { findViewById<ImageView>(R.id.ivCompare) }
    private val viewContrast by lazy { findViewById<View>(R.id.viewContrast) }
    private val tvSave by lazy { findViewById<TextView>(R.id.tvSave) }
    private val drawView by lazy { findViewById<DrawingImageView>(R.id.draw_view) }
    private val compareView by lazy { findViewById<CompareView>(R.id.compare_view) }
    private val tvSlider by lazy { findViewById<TextView>(R.id.tvSlider) }
    private val slider by lazy { findViewById<Slider>(R.id.slider) }
    private val mbAction by lazy { findViewById<MaterialButton>(R.id.mbAction) }
    private val tvTip by lazy { findViewById<TextView>(R.id.tvTip) }
    private val ivReset by lazy { findViewById<ImageView>(R.id.ivReset) }
    private val ivRedo by lazy { findViewById<ImageView>(R.id.ivRedo) }
    private val ivUndo by lazy { findViewById<ImageView>(R.id.ivUndo) }

    private val progressDialog by lazy { LoadingDialog(this) }
    /**
     * The default of 100 is overwritten in onCreate from RemoteConfig before any button can use
     * it.
     */
    private var inpaintCost: Int = 100
    private val adListener by lazy {
        object : AdEventListener {
            override fun onAdLoaded() {}

            override fun onAdClosed(provider: AdProvider) {
                // This runs processImage only if onAdReward fired before onAdClosed; if the reward
                // arrives later, the flag stays set until the next ad is shown.
                if (rewardGranted) {
                    processImage()
                }
                // reset flag
                rewardGranted = false
            }

            override fun onAdStateChanged(provider: AdProvider) {}

            override fun onAdDismissed() {}

            override fun onAdReward(provider: AdProvider, rewardType: String, rewardAmount: Int) {
                rewardGranted = true
            }

            override fun onAdFailed() {}
        }
    }

    /**
     * The received count is ignored; updateMbActionText reads CoinManager again to pick the label.
     */
    private fun requestCoins() {
        SdApi.requestCoins(this, object : CoinsCallback() {
            override fun onCoinsReceived(coins: Int) {
                updateMbActionText()
            }

            override fun onFailure(msg: String?) {
                Logger.log("onResponseFailed: $msg")
            }
        })
    }

    /**
     * Needs at least one drawn stroke; if getDrawBitmap returns null, nothing happens and no
     * dialog is shown.
     */
    private fun processImage() {
        if (drawView.drawPathCount <= 0) {
            // 直接点生成，需要先画
            Toast.makeText(this, R.string.process_need_before_image, Toast.LENGTH_SHORT).show()
            return
        }
        val maskBitmap = drawView.getDrawBitmap()
        if (maskBitmap != null) {
            progressDialog.show()
            // 创建掩码位图
            val mask = BitmapUtil.toMonochrome(maskBitmap)
            // The mask is scaled separately on each axis to the source pixel size so it lines up
            // with the image sent, e.g. a 540x960 mask for a 1080x1920 image is scaled by 2.0 on
            // both axes.
            val resizeMask = resizeBitmap(mask, originalBitmap!!.width, originalBitmap!!.height)
            SdApi.requestImageInpaint(this, originalBitmap!!, resizeMask,
                object : ResponseCallback<String> {
                    override fun onFailure(msg: String) {
                        // A failure only closes the dialog: no message is shown and coins are not
                        // refreshed.
                        progressDialog.dismiss()
                    }

                    override fun onSuccess(response: String) {
                        val jsonObject = JSONObject(response)
                        val dataObj = jsonObject.optJSONObject("data")
                        var imageBase64: String = dataObj?.optString("image") ?: ""
                        // A missing "code" defaults to -1, so only code 0 together with a
                        // non-empty data.image counts as success.
                        val code = jsonObject.optInt("code", -1)

                        if (code == 0 && imageBase64.isNotEmpty()) {
                            resultBitmap = BitmapUtil.decodeBase64ToBitmap(imageBase64)
                            // 刷新view
                            drawView.clear()
                            drawView.setImageBitmap(resultBitmap)

                            // 保存图片
                            savedFile = ImageCache.getInstance().save(resultBitmap, ProcessType.REMOVE_OBJECT)

                            progressDialog.dismiss()

                            // This has to run before the reassignment below so the compare view
                            // pairs the pre-edit image with the result.
                            compareView.setBitmaps(originalBitmap!!, resultBitmap!!)
                            // 修改要对比的图片
                            originalBitmap = resultBitmap
                            updateActionButtons()
                        } else {
                            progressDialog.dismiss()
                        }

                        // Runs for every success response, including ones with a non-zero code.
                        requestCoins()
                    }
                })
        }
    }

    private fun onSaveClicked() {
        saveToGallery()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remove_obj)

        inpaintCost = RemoteConfig.instance.getStylePrice().image_inpaint
        inputFile = intent.getSerializableExtra("_file") as File
        // Closes at once when the extra points to a missing or empty file.
        if (!AppHelper.isNonEmptyFile(inputFile)) {
            finish()
            return
        }
        originalBitmap = FileInputStream(inputFile).use { BitmapFactory.decodeStream(it) }

        ivBack.setOnClickListener {
            this.onBackPressed()
        }

        // draw view
        drawView.enableDrawing()
        drawView.setPenColor(Color.BLACK)
        drawView.setImageBitmap(originalBitmap)
        // Reset shows as selected whenever any undo or redo history exists.
        drawView.setOnDrawStateListener { undoEnable: Boolean, redoEnable: Boolean ->
            ivReset.setImageResource(if (!undoEnable && !redoEnable) R.drawable.reference_set else R.drawable.reference_set_selected)
            ivUndo.setImageResource(if (undoEnable) R.drawable.ic_undo else R.drawable.ic_undo_disable)
            ivRedo.setImageResource(if (redoEnable) R.drawable.ic_redo else R.drawable.ic_redo_disable)
        }

        // 设置谈笔尺寸
        slider.addOnChangeListener { slider: Slider, value: Float, fromUser: Boolean ->
            drawView.setPenSize(20 + 40 * value)
        }
        // Set after the listener is attached so the listener also applies the starting pen size.
        slider.value = 0.5f
        updateMbActionText()

        // Saving stays disabled until updateActionButtons sees a saved result.
        tvSave.isEnabled = false
        // Uses the same branch order as updateMbActionText, so the button does what its label
        // says: process, show an ad, or open purchase.
        mbAction.setOnClickListener {
            if (CoinManager.getInstance().loadCoins() >= inpaintCost) {
                processImage()
            } else {
                if (AdManager.getInstance().isRewardReady) {
                    val loadState = AdManager.getInstance().initCurrentProvider()
                    // Any state other than AD_OK only shows a tip toast; processing then waits for
                    // a later reward.
                    if (loadState != AdLoadState.AD_OK) {
                        Toast.makeText(this, R.string.generating_tip, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // buy more
                    IabActivity.start(this)
                }
            }
        }
        tvTip.text = SpannableBuilder(this)
            .appendImage(R.drawable.img_corner, null)
            .append(getString(R.string.draw_remove_area))
            .build()

        // slider标题更改颜色
        tvSlider.text = SpannableBuilder(this)
            .append(getString(R.string.brush_size))
            .appendStyled(getString(R.string.brush_size_desc), getColor(R.color.text_desc_color), Typeface.BOLD)
            .build()

        // 底部按钮
        ivReset.setOnClickListener { drawView.clear() }
        ivUndo.setOnClickListener { if (drawView.canUndo()) drawView.undo() }
        ivRedo.setOnClickListener { if (drawView.canRedo()) drawView.redo() }
        ivCompare.setOnClickListener {
            // Comparison is only toggled once a result has been cached.
            if (AppHelper.isNonEmptyFile(savedFile)) {
                if (compareView.visibility == View.VISIBLE) {
                    compareView.visibility = View.INVISIBLE
                } else {
                    compareView.visibility = View.VISIBLE
                }
                updateActionButtons()
            }
        }
        tvSave.setOnClickListener { onSaveClicked() }

        // 底部按钮
        updateActionButtons()
    }

    /**
     * Width and height are scaled independently, so the aspect ratio may change; a zero-sized
     * input is returned unchanged to avoid dividing by zero.
     */
    private fun resizeBitmap(bitmapOrg: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bitmapOrg.width
        val height = bitmapOrg.height

        // 如果宽度或高度为0，不进行缩放
        if (width == 0 || height == 0) return bitmapOrg

        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height

        // 创建一个矩阵用于缩放
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)

        // 创建新的缩放后的位图
        val resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true)
        return resizedBitmap
    }

    /**
     * Called at startup and after each coin refresh, so the label tracks the current balance and
     * ad readiness.
     */
    fun updateMbActionText() {
        if (CoinManager.getInstance().loadCoins() >= inpaintCost) {
            mbAction.text = MessageTextFactory.buildRemainingText(this, inpaintCost)
        } else {
            if (AdManager.getInstance().isRewardReady) {
                mbAction.text = getString(R.string.watch_ads_get_credits)
            } else {
                mbAction.text = getString(R.string.buy_more_credits)
            }
        }
    }

    /// 保存图片并刷新相册
    private fun saveToGallery() {
        if (resultBitmap == null) return

        // A millisecond timestamp gives each gallery copy its own name.
        val fileName = "${System.currentTimeMillis()}.png"
        val directory = MediaStoreHelper.getRelativePath(DirectoryType.PICTURE, "AiVata")

        // The same cache file is overwritten on every save and only serves as the source for the
        // MediaStore insert.
        val fileTemp = File(cacheDir, "temporary_image.png")
        BitmapUtil.saveBitmapAsPng(resultBitmap!!, fileTemp)

        val contentUri = MediaStoreHelper.insertImage(contentResolver, fileTemp, directory, fileName)
        // When the insert returns null, the user gets no message.
        if (contentUri != null) {
            // 完成时显示通知
            Toast.makeText(this, R.string.image_saved_to_gallery, Toast.LENGTH_SHORT).show()
        }
    }

    override fun initAds() {
        // Registers the listener that turns a granted reward into a processImage call.
        AdManager.getInstance().addListener(adListener)
    }

    /**
     * With a saved result, the compare icon turns orange and viewContrast appears while the
     * compare view is visible, and saving becomes enabled; without one, the icon is gray and
     * tvSave keeps the disabled state set in onCreate.
     */
    private fun updateActionButtons() {
        if (AppHelper.isNonEmptyFile(savedFile)) {
            if (compareView.visibility == View.VISIBLE) {
                ivCompare.imageTintList = getColorStateList(R.color.orange)
                viewContrast.visibility = View.VISIBLE
            } else {
                ivCompare.imageTintList = getColorStateList(R.color.white)
                viewContrast.visibility = View.GONE
            }

            tvSave.isEnabled = true
            tvSave.setTextColor(getColor(R.color.main_text))
        } else {
            ivCompare.imageTintList = ColorStateList.valueOf(getColor(R.color.light_gray))
        }
    }
}
