package stable.diffusion.aivata.android.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.ads.AdManager
import app.config.ColorPalette
import app.imaging.AspectRatio
import app.imaging.FaceCropper
import app.imaging.ImageCropUtils
import app.imaging.SelfieSegmenter
import app.ui.AccessChecker
import app.ui.AppHelper
import app.ui.BitmapUtil
import utils.MediaHelper
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.yalantis.ucrop.UCrop
import app.ui2.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.userauth.Logger
import stable.diffusion.aivata.android.R
import stable.diffusion.aivata.android.model.CategoriesModel
import java.io.File

/**
 * Edit Photo Activity
 */

class EditPhotoActivity : AppCompatActivity(), ColorPickerDialogListener {

    private val imStart2: ImageView by lazy { findViewById(R.id.img_b_start2) }
    private val tvTitle: TextView by lazy { findViewById(R.id.txt_title) }
    private val imSelectColor: RelativeLayout by lazy { findViewById(R.id.img_select_color) }
    private val imSelect: ImageView by lazy { findViewById(R.id.img_select) }
    private val rlSelectBg: LinearLayout by lazy { findViewById(R.id.ly_select_bg) }
    private val imAdd: LinearLayout by lazy { findViewById(R.id.ly_add_photo) }
    private val imCamera: LinearLayout by lazy { findViewById(R.id.ly_camera) }
    private val imDemo1: ImageView by lazy { findViewById(R.id.img_demo1) }
    private val imDemo2: ImageView by lazy { findViewById(R.id.img_demo2) }
    private val imDemo3: ImageView by lazy { findViewById(R.id.img_demo3) }
    private val imDemo4: ImageView by lazy { findViewById(R.id.img_demo4) }
    private val btnCrop: LinearLayout by lazy { findViewById(R.id.ly_manual_crop) }
    private val btnAiCutout: LinearLayout by lazy { findViewById(R.id.ly_ai_cutout) }
    private val ratioBtnGroup: MaterialButtonToggleGroup  by lazy { findViewById(R.id.ratio_selector) }
    private val ratioBtn1: MaterialButton  by lazy { findViewById(R.id.r1_1) }
    private val ratioBtn2: MaterialButton  by lazy { findViewById(R.id.r3_4) }
    private val ratioBtn3: MaterialButton  by lazy { findViewById(R.id.r4_3) }
    private val autoBtnGroup: MaterialButtonToggleGroup  by lazy { findViewById(R.id.auto_selector) }
    private val autoFaceOnBtn: MaterialButton  by lazy { findViewById(R.id.btn_auto) }
    private val autoFaceOffBtn: MaterialButton  by lazy { findViewById(R.id.btn_off) }
    private val tvEndBtn: TextView by lazy { findViewById(R.id.txt_title_b_end) }
    private val tvAutoFace: TextView by lazy { findViewById(R.id.txt_auto_face) }
    private val imAutoFace: ImageView by lazy { findViewById(R.id.img_auto_face) }
    private val lyAutoFace: LinearLayout by lazy { findViewById(R.id.ly_auto_face) }
    private val imManualCrop: ImageView by lazy { findViewById(R.id.img_manual_crop) }
    private val tvManualCrop: TextView by lazy { findViewById(R.id.txt_manual_crop) }
    private val imAiCutout: ImageView by lazy { findViewById(R.id.img_ai_cutout) }
    private val tvAiCutout: TextView by lazy { findViewById(R.id.txt_ai_cutout) }
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(this) }

    private var aspectRatio: AspectRatio = AspectRatio.R11
    private var styleModel: CategoriesModel.CategoriesDetailStyleModel = CategoriesModel.CategoriesDetailStyleModel()
    private val styleEngine: FaceCropper by lazy { FaceCropper() }
    /**
     * Shared by both permission request paths and checked in onRequestPermissionsResult.
     */
    private val cameraPermissionRequest = 180
    private var currentBitmap: Bitmap? = null
    private var originalBitmap: Bitmap? = null
    private var editedBitmap: Bitmap? = null
    private var cameraUri: Uri? = null
    /**
     * Set only while the reset dialog clears state. It blocks auto-group handling and picture
     * reloads.
     */
    private var editLocked = false
    /**
     * 0 is the style flow. 1 to 3 pick the screen that handleSaveClick opens.
     */
    private var imageAction: Int = 0
    private var colorPickerRequestId = 0
    /**
     * 0 means no backdrop tint.
     */
    private var selectedColor: Int = 0
    private var hasAutoFace: Boolean = false
    private var cropApplied: Boolean = false
    private var fromDemo: Boolean = false

    /**
     * Holds the picked or captured file for manual crop. It is cleared when the image came from a
     * cutout or a demo.
     */
    private var cropSourceUri: Uri? = null

    // close from top
    private fun handleBackClick() {
        onBackPressed()
    }

    // confirm reset
    private fun handleCloseClick() {
        showExitDialog()
    }

    // select color
    private fun openColorPicker() {
        ColorPickerDialog.newBuilder()
            .setDialogType(ColorPickerDialog.TYPE_PRESETS)
            .setDialogId(colorPickerRequestId)
            .setPresets(ColorPalette.getColors(resources))
            .setColor(selectedColor)
            .setAllowPresets(true)
            .show(this)
    }

    // save from top
    private fun handleSaveClick() {
        // Nothing happens until an image is loaded. selectedColor 0 means no tint is baked in.
        currentBitmap?.let { imageToUse ->
            var finalBitmap = imageToUse
            if (selectedColor != 0) {
                finalBitmap = BitmapUtil.composeOnBackground(imageToUse, selectedColor)
            }
            // Action flows pass the image on as a file. Action 1 opens object removal, and actions
            // 2 and 3 open enhance with the flag false or true. The screen opens only when the
            // file was written with content.
            if (imageAction > 0) {
                // The millisecond timestamp plus the action number gives each export its own name,
                // for example "<millis>_action2.png".
                val cacheFile = File(cacheDir, System.currentTimeMillis().toString() + "_action" + imageAction + ".png")
                BitmapUtil.saveBitmapAsPng(finalBitmap, cacheFile)
                if (AppHelper.isNonEmptyFile(cacheFile)) {
                    when (imageAction) {
                        1 -> RemoveObjActivity.start(this, cacheFile)
                        2 -> PhotoEnhanceActivity.start(this, cacheFile, false)
                        3 -> PhotoEnhanceActivity.start(this, cacheFile, true)
                    }
                }
            } else {
                // The style flow uses a fixed cache name, so each save overwrites the previous
                // one.
                val unique = getString(R.string.aivata_txt3) + "_cache.png"
                val saveImageUri = BitmapUtil.saveBitmapAsUri(finalBitmap, cacheDir.toString(), unique)
                // The next screen opens, and this activity finishes, only when isBlocked()
                // returns false.
                if (!AccessChecker.isBlocked()) {
                    EditPhotoNextActivity.start2(this, saveImageUri.toString(), styleModel, fromDemo)
                    finish()
                }
            }
        }
    }

    // open gallery
    private fun handleGalleryClick() {
        MediaHelper.pickImage(this)
    }

    // open camera
    private fun handleCameraClick() {
        // cameraUri is kept so the result with request code 166 can decode the captured file from
        // it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            cameraUri = MediaHelper.createCameraUri(this)
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            showCameraRationale()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), cameraPermissionRequest)
        }
    }

    // demo 1
    private fun loadDemo1() {
        loadAssetImage("select_demo1.jpg")
    }

    // demo 2
    private fun loadDemo2() {
        loadAssetImage("select_demo2.jpg")
    }

    // demo 3
    private fun loadDemo3() {
        loadAssetImage("select_demo3.jpg")
    }

    // demo 4
    private fun loadDemo4() {
        loadAssetImage("select_demo4.jpg")
    }

    // start crop
    private fun startCropClick() {
        startCrop()
    }

    // run cutout
    private fun runAiCutout() {
        // cropSourceUri is cleared so a later manual crop uses the cut-out bitmap instead of the
        // originally picked file.
        currentBitmap?.let { input ->
                loadingDialog.show()
                cropSourceUri = null
                val segmenter = SelfieSegmenter()
                segmenter.segment(input, object : SelfieSegmenter.SegmentationCallback {
                    override fun onMaskReady(selfieBitmap: Bitmap) {
                        // The cut-out gets the default red_t backdrop.
                        selectedColor = this@EditPhotoActivity.resources.getColor(R.color.red_t, null)
                        currentBitmap = selfieBitmap
                        // originalBitmap is replaced too and an earlier crop result dropped, so
                        // ratio changes and the auto switch rebuild from the cut-out.
                        originalBitmap = currentBitmap
                        editedBitmap = null
                        onSelectPicture(currentBitmap)
                        imSelectColor.visibility = View.VISIBLE
                        // The cutout is disabled after one run.
                        btnAiCutout.isEnabled = false
                        tvAiCutout.setTextColor(this@EditPhotoActivity.getColorStateList(R.color.main_dis))
                        imAiCutout.setImageTintList(this@EditPhotoActivity.getColorStateList(R.color.main_dis))
                        // Checking btn_off fires onAutoGroupChecked, which re-enables manual crop
                        // and reloads the picture.
                        autoBtnGroup.check(R.id.btn_off)
                        loadingDialog.dismiss()
                    }

                    override fun onFailure(error: String) {
                        Toast.makeText(this@EditPhotoActivity, error, Toast.LENGTH_SHORT).show()
                        loadingDialog.dismiss()
                    }
                })
        }
    }

    // ratio changed
    private fun onRatioGroupChecked(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
        // The toggle group reports both the unchecked and the checked button. Only the newly
        // checked one acts. Each change rebuilds from the cropped result or the original, so
        // repeated switches never resize an already resized bitmap.
        if (isChecked) {
            when (checkedId) {
                R.id.r1_1 -> {
                    aspectRatio = AspectRatio.R11
                    onSelectPicture(editedBitmap ?: originalBitmap, false)
                }
                R.id.r3_4 -> {
                    aspectRatio = AspectRatio.R34
                    onSelectPicture(editedBitmap ?: originalBitmap, false)
                }
                R.id.r4_3 -> {
                    aspectRatio = AspectRatio.R43
                    onSelectPicture(editedBitmap ?: originalBitmap, false)
                }
            }
        }
    }

    // auto changed
    private fun onAutoGroupChecked(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
        // editLocked silences this while the reset dialog changes the group from code.
        if (isChecked && !editLocked) {
            when (checkedId) {
                R.id.btn_off -> {
                    btnCrop.isEnabled = true
                    imManualCrop.setImageTintList(getColorStateList(R.color.main_color))
                    tvManualCrop.setTextColor(getColorStateList(R.color.black))
                    lyAutoFace.visibility = View.INVISIBLE
                    onSelectPicture(editedBitmap ?: originalBitmap, true)
                }
                R.id.btn_auto -> {
                    btnCrop.isEnabled = false
                    imManualCrop.setImageTintList(getColorStateList(R.color.main_dis))
                    tvManualCrop.setTextColor(getColorStateList(R.color.main_dis))
                    lyAutoFace.visibility = View.VISIBLE
                    onSelectPicture(editedBitmap ?: originalBitmap, true)
                }
            }
        }
    }

    // confirm reset
    private fun showExitDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.aivata_txt44))
            .setMessage(getString(R.string.warning_message4))
            .setNegativeButton(getString(R.string.aivata_txt9)) { d, _ -> d.dismiss()
            }
            .setPositiveButton(getString(R.string.done)) { d, _ ->
                if (autoBtnGroup.checkedButtonId == R.id.btn_off || autoBtnGroup.checkedButtonId != R.id.r3_4
                    || autoBtnGroup.checkedButtonId != R.id.r4_3) {
                    // While this is set, the check() calls below skip onSelectPicture on bitmaps
                    // that are being cleared. It is lowered again at the end.
                    editLocked = true
                }
                syncRatioWithStyle()
                // The style flow returns to auto-face on reset. Action flows keep it off.
                if (imageAction == 0) {
                    autoBtnGroup.check(R.id.btn_auto)
                }
                setControlsEnabled(false)
                lyAutoFace.visibility = View.INVISIBLE
                imSelect.visibility = View.INVISIBLE
                rlSelectBg.visibility = View.VISIBLE
                currentBitmap = null
                originalBitmap = null
                imSelectColor.visibility = View.GONE
                selectedColor = 0
                hasAutoFace = false
                fromDemo = false
                editedBitmap = null
                tvTitle.text = getString(R.string.aivata_txt117)
                cropSourceUri = null
                if (editLocked) {
                    editLocked = false
                }
            }
            .show()
    }

    // set ratio for style
    private fun syncRatioWithStyle() {
        Logger.log("style icon size: ${styleModel.iconWidth}x${styleModel.iconHeight}")
        if (styleModel.iconWidth > styleModel.iconHeight) {
            ratioBtnGroup.check(R.id.r4_3)
            Logger.log("style ratio 4:3")
        } else if (styleModel.iconWidth < styleModel.iconHeight) {
            ratioBtnGroup.check(R.id.r3_4)
            Logger.log("style ratio 3:4")
        }
    }

    // ask permission
    private fun showCameraRationale() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.aivata_txt178)
            .setMessage(R.string.aivata_txt179)
            .setNegativeButton(resources.getString(R.string.aivata_txt9)) { dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton(resources.getString(R.string.aivata_txt25)) { dialog, _ ->
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), cameraPermissionRequest)
            }
            .show()
    }

    private fun initViews() {
        val imStart1 = findViewById<ImageView>(R.id.img_b_start)
        imStart2.visibility = View.VISIBLE
        tvTitle.text = getString(R.string.aivata_txt117)
        tvEndBtn.setTextColor(resources.getColor(R.color.main_dis, null))
        tvEndBtn.isEnabled = false
        imStart2.isEnabled = false
        tvEndBtn.visibility = View.VISIBLE
        imStart1.setOnClickListener { handleBackClick() }
        imStart2.setOnClickListener { handleCloseClick() }
        // red_t is the starting tint until the picker changes it.
        selectedColor = resources.getColor(R.color.red_t, null)
        imSelectColor.setOnClickListener { openColorPicker() }
        tvEndBtn.setOnClickListener { handleSaveClick() }
    }

    /**
     * The tint is applied only to the displayed copy. currentBitmap keeps the untinted resized
     * bitmap, because save applies selectedColor again. If the resize gives null, the input bitmap
     * is kept.
     */
    private fun showPreview(bitmap: Bitmap?) {
        bitmap?.let {
            val resized = ImageCropUtils.resizeForModel(it, aspectRatio) ?: it
            imSelect.visibility = View.VISIBLE
            if (selectedColor != 0) {
                imSelect.setImageBitmap(BitmapUtil.composeOnBackground(resized, selectedColor))
            } else {
                imSelect.setImageBitmap(resized)
            }
            currentBitmap = resized
        }
    }

    /**
     * This does nothing while editLocked is set or when bitmap is null. With auto-face on,
     * detection runs off the main thread and reports back through AutoFaceCallback. Otherwise the
     * preview is shown directly.
     */
    private fun onSelectPicture(bitmap: Bitmap?, refresh: Boolean = true) {
        if (editLocked) return
        bitmap?.let {
            rlSelectBg.visibility = View.GONE
            if (autoBtnGroup.checkedButtonId == R.id.btn_auto) {
                GlobalScope.launch(Dispatchers.IO) {
                    styleEngine.detect(it, aspectRatio, refresh, AutoFaceCallback(this@EditPhotoActivity))
                }
            } else {
                showPreview(it)
            }
        }
    }

    /**
     * The crop is locked to the current aspect ratio because freestyle cropping is off. The picked
     * or captured file is preferred over re-encoding originalBitmap. When neither exists, nothing
     * opens.
     */
    private fun startCrop() {
        val options = UCrop.Options()
        options.setToolbarColor(resources.getColor(R.color.top_bar))
        options.setStatusBarColor(resources.getColor(R.color.top_bar))
        options.setHideBottomControls(false)
        options.setCompressionFormat(Bitmap.CompressFormat.PNG)
        options.setFreeStyleCropEnabled(false)
        if (originalBitmap != null || cropSourceUri != null) {
            val inputUri = cropSourceUri ?: BitmapUtil.saveBitmapAsUri(originalBitmap!!, cacheDir.toString(), "crop_cache.png")
            // The fixed output name means each crop overwrites the last one.
            val outputUri = Uri.fromFile(File(cacheDir, "CropCacheImage"))
            UCrop.of(inputUri, outputUri)
                .withAspectRatio(aspectRatio.x, aspectRatio.y)
                .withOptions(options)
                .start(this)
        }
    }

    /**
     * The cutout is offered only after a successful auto-face on a user photo, never on a demo
     * image. In action flows the auto-face buttons stay disabled, and manual crop follows enabled.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        tvEndBtn.isEnabled = enabled
        imStart2.isEnabled = enabled
        ratioBtn1.isEnabled = enabled
        ratioBtn2.isEnabled = enabled
        ratioBtn3.isEnabled = enabled
        autoFaceOnBtn.isEnabled = enabled
        autoFaceOffBtn.isEnabled = enabled
        if (enabled) {
            tvEndBtn.setTextColor(resources.getColor(R.color.main_color, null))
            imStart2.setImageTintList(getColorStateList(R.color.gray))
            if (hasAutoFace && !fromDemo) {
                btnAiCutout.isEnabled = true
                imAiCutout.setImageTintList(getColorStateList(R.color.main_color))
                tvAiCutout.setTextColor(getColorStateList(R.color.black))
            } else {
                btnAiCutout.isEnabled = false
                imAiCutout.setImageTintList(getColorStateList(R.color.main_dis))
                tvAiCutout.setTextColor(getColorStateList(R.color.main_dis))
            }
        } else {
            tvEndBtn.setTextColor(resources.getColor(R.color.main_dis, null))
            imStart2.setImageTintList(getColorStateList(R.color.main_dis))
            imAiCutout.setImageTintList(getColorStateList(R.color.main_dis))
            imManualCrop.setImageTintList(getColorStateList(R.color.main_dis))
            btnAiCutout.isEnabled = false
            tvAiCutout.setTextColor(getColorStateList(R.color.main_dis))
            tvManualCrop.setTextColor(getColorStateList(R.color.main_dis))
        }
        if (imageAction != 0) {
            autoFaceOnBtn.isEnabled = false
            autoFaceOffBtn.isEnabled = false
            if (enabled) {
                imManualCrop.setImageTintList(getColorStateList(R.color.main_color))
                tvManualCrop.setTextColor(getColorStateList(R.color.black))
            }
            btnCrop.isEnabled = enabled
        }
    }

    /**
     * The flags are set before loading so setControlsEnabled keeps the cutout disabled for demo
     * images.
     */
    private fun loadAssetImage(assetImage: String) {
        hasAutoFace = false
        fromDemo = true
        cropSourceUri = null
        setControlsEnabled(true)
        lyAutoFace.visibility = View.INVISIBLE
        imSelectColor.visibility = View.GONE
        rlSelectBg.visibility = View.GONE
        originalBitmap = assets.open(assetImage).use { BitmapFactory.decodeStream(it) }
        currentBitmap = originalBitmap
        editedBitmap = null
        autoBtnGroup.check(R.id.btn_off)
        onSelectPicture(currentBitmap)
    }

    override fun onColorSelected(dialogId: Int, color: Int) {
        // Only results from this activity's picker dialog id are applied.
        if (dialogId == colorPickerRequestId) {
            selectedColor = color
            onSelectPicture(currentBitmap)
        }
    }

    override fun onDialogDismissed(dialogId: Int) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // gallery
        if (data != null && requestCode == 199 && data.data != null) {
            // The picked file is kept so manual crop works on it rather than on the resized
            // preview.
            cropSourceUri = data.data
            val bmp = BitmapUtil.loadBitmapWithOrientation(contentResolver, data.data!!)
            currentBitmap = bmp
            originalBitmap = currentBitmap
            onSelectPicture(originalBitmap)
            // If decoding fails, currentBitmap is null and the controls stay disabled.
            if (currentBitmap != null) {
                setControlsEnabled(true)
                tvTitle.text = this.getString(R.string.aivata_txt118)
            }
        }

        // crop
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val resultUri = data?.let { UCrop.getOutput(it) }
            resultUri?.let {
                // Marks that a result exists, so a later cancel doesn't show the failure banner.
                cropApplied = true
                lyAutoFace.visibility = View.INVISIBLE
                editedBitmap = BitmapUtil.loadBitmapWithOrientation(contentResolver, it)
                onSelectPicture(editedBitmap, true)
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == UCrop.REQUEST_CROP) {
            // Cancelling with no crop or auto-face result yet shows the failure state in the
            // auto-face banner. This happens only in the style flow.
            if (!cropApplied && imageAction == 0) {
                lyAutoFace.visibility = View.VISIBLE
                imAutoFace.setImageResource(R.drawable.denied)
                tvAutoFace.text = this.getString(R.string.aivata_txt114)
                tvAutoFace.setTextColor(resources.getColor(R.color.danger))
            }
            showPreview(currentBitmap)
        } else if (resultCode == UCrop.RESULT_ERROR) {
            data?.let { UCrop.getError(it) }
        }

        // camera
        if (requestCode == 166 && resultCode == RESULT_OK) {
            cameraUri?.let { uri ->
                cropSourceUri = uri
                // The photo is decoded on IO, and the views are touched only back on Main.
                GlobalScope.launch(Dispatchers.IO) {
                    currentBitmap = BitmapUtil.loadBitmapWithOrientation(contentResolver, uri)
                    withContext(Dispatchers.Main) {
                        if (currentBitmap != null) {
                            originalBitmap = currentBitmap
                            onSelectPicture(originalBitmap)
                            setControlsEnabled(true)
                            tvTitle.text = this@EditPhotoActivity.getString(R.string.aivata_txt118)
                        }
                    }
                }
            }
        }
    }

    /**
     * Face results arrive from the detection coroutine on the IO dispatcher, so every view change
     * is posted to the UI thread through runOnUiThread. Both failure paths switch auto-face off
     * and open manual crop instead.
     */
    private class AutoFaceCallback(private val activity: EditPhotoActivity) : FaceCropper.FaceCropCallback {
        override fun onResult(bitmap: Bitmap, inferenceTimeMs: Long) {
            activity.runOnUiThread {
                updateAutoFaceUi(activity, bitmap, inferenceTimeMs)
            }
        }

        override fun onError(statusCode: Int, error: String) {
            activity.runOnUiThread {
                resetAutoFaceUi(activity)
            }
        }

        private fun resetAutoFaceUi(activity: EditPhotoActivity) {
            activity.autoBtnGroup.check(R.id.btn_off)
            activity.hasAutoFace = false
            activity.startCrop()
        }

        private fun updateAutoFaceUi(activity: EditPhotoActivity, resultBitmap: Bitmap, inferenceTimeMs: Long) {
            // Alignment is accepted only when exactly one face is found. With zero or several
            // faces it falls back to manual crop, just like an error.
            if (activity.styleEngine.faceCount == 1) {
                activity.imSelect.visibility = View.VISIBLE
                if (activity.selectedColor != 0) {
                    activity.imSelect.setImageBitmap(BitmapUtil.composeOnBackground(resultBitmap, activity.selectedColor))
                } else {
                    activity.imSelect.setImageBitmap(resultBitmap)
                }
                // Milliseconds become seconds for the label, so 1250 ms shows as 1.25.
                val timeTaken = inferenceTimeMs / 1000.0
                activity.lyAutoFace.visibility = View.VISIBLE
                activity.imAutoFace.setImageResource(R.drawable.done)
                activity.tvAutoFace.text = String.format(activity.getString(R.string.format_auto_face_alignment), timeTaken)
                activity.tvAutoFace.setTextColor(activity.resources.getColor(R.color.black))
                activity.currentBitmap = resultBitmap
                // Controls are enabled only on the first success. A later re-run, such as a ratio
                // change, leaves them as they are. Setting cropApplied stops a later crop cancel
                // from showing the failure banner.
                if (!activity.hasAutoFace) {
                    activity.hasAutoFace = true
                    activity.cropApplied = true
                    activity.setControlsEnabled(true)
                }
            } else {
                activity.autoBtnGroup.check(R.id.btn_off)
                activity.hasAutoFace = false
                activity.startCrop()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edit_photo_layout)
        initViews()
        // 0 selects the style flow, which needs the CATEGORIE_STYLES extra. Without it the cast
        // throws.
        imageAction = intent.getIntExtra("_image_action", 0)
        if (imageAction == 0) {
            styleModel = intent.getSerializableExtra("CATEGORIE_STYLES") as CategoriesModel.CategoriesDetailStyleModel
        }
        imAdd.setOnClickListener { handleGalleryClick() }
        imCamera.setOnClickListener { handleCameraClick() }
        imDemo1.setOnClickListener { loadDemo1() }
        imDemo2.setOnClickListener { loadDemo2() }
        imDemo3.setOnClickListener { loadDemo3() }
        imDemo4.setOnClickListener { loadDemo4() }
        btnCrop.setOnClickListener { startCropClick() }
        btnAiCutout.setOnClickListener { runAiCutout() }
        ratioBtnGroup.addOnButtonCheckedListener { group, checkedId, isChecked -> onRatioGroupChecked(group, checkedId, isChecked) }
        autoBtnGroup.addOnButtonCheckedListener { group, checkedId, isChecked -> onAutoGroupChecked(group, checkedId, isChecked) }
        // This runs after the listeners are attached, so a ratio check also updates aspectRatio.
        // With no bitmap loaded yet, no picture is rebuilt.
        syncRatioWithStyle()
        if (imageAction != 0) {
            autoBtnGroup.check(R.id.btn_off)
        }
        // Everything starts disabled until a picture is loaded.
        btnCrop.isEnabled = false
        setControlsEnabled(false)
        AdManager.getInstance().preloadInterstitial()
        AdManager.getInstance().clearActivity()
        AdManager.getInstance().setActivity(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == cameraPermissionRequest) {
            // An empty result array, such as from an interrupted request, counts as denial.
            if (grantResults.size != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.aivata_txt160, Toast.LENGTH_SHORT).show()
            } else {
                cameraUri = MediaHelper.createCameraUri(this)
            }
        }
    }

    /**
     * The extra keys here must match the ones read in onCreate. startWithAction drives the action
     * flows and startWithStyle drives the style flow.
     */
    companion object Launcher {
        fun startWithAction(context: Context, imageAction: Int) {
            val intent = Intent(context, EditPhotoActivity::class.java)
            intent.putExtra("_image_action", imageAction)
            context.startActivity(intent)
        }

        fun startWithStyle(context: Context, style: CategoriesModel.CategoriesDetailStyleModel) {
            val intent = Intent(context, EditPhotoActivity::class.java)
            intent.putExtra("CATEGORIE_STYLES", style)
            context.startActivity(intent)
        }
    }
}
