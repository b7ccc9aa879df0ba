/*
 * Shows a chosen photo, lets the user pick a style strength and a subject, and sends the photo
 * with those settings to an image-generation backend. Each returned image goes into a history that
 * the user can step through, compare with the original, save or hand to NFT creation. onCreate
 * decodes the photo from the intent and stores it as history entry 0. It then wires the controls
 * and calls initStrengthLevels last, so the level fields are filled before any request.
 * generateImage builds the request from fields set by the strength buttons, the gender buttons and
 * the advanced sheet, and each success appends to the history and shows the newest image. Coin
 * balance and ad readiness set createState, and a rewarded ad that closes can start a generation
 * through handleCreateButtonState, while requestCoins and scheduleDialogDismiss close the dialogs
 * after each request.
 */
package stable.diffusion.aivata.android.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.alnoren.kit.CreateNftActivity
import com.alnoren.kit.view.NftTitleProgressView

import app.ads.AdEventListener
import app.ads.AdManager
import app.ads.AdProvider

import app.diffusion.net.CoinsCallback
import app.diffusion.net.SdApi

import app.config.RemoteConfig

import app.ui.AppHelper
import app.ui.BitmapUtil
import app.ui.DateFormatter

import appstate.CoinManager
import appstate.PrefsStore

import app.userauth.Logger

import dialogs.CoinChoiceDialog
import app.ui2.LoadingDialog
import dialogs.LoadingProgressDialog
import dialogs.PromptSheet

import files.UriUtil

import imagecache.ImageCache
import imagecache.ProcessType

import app.callback.ResponseCallback

import guide.GuideDialog

import effects.AlphaEffect
import effects.ScaleEffect

import bubble.BubbleEffect

import adview.AdTracker

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

import stable.diffusion.aivata.android.R
import stable.diffusion.aivata.android.iap4.IabActivity
import stable.diffusion.aivata.android.model.CategoriesModel
import stable.diffusion.aivata.android.model.CategoriesModel.CategoriesDetailStyleModel
import stable.diffusion.aivata.android.model.CreateButtonState
import stable.diffusion.aivata.android.model.StyleLevel
import stable.diffusion.aivata.android.view.CompareView

/**
 * Edit screen activity built on AdsActivity. Its isAdsEnabled result feeds createState, and its
 * initAds hook is overridden here to register adListener with AdManager.
 */
class EditPhotoNextActivity : AdsActivity() {

    /**
     * Launch helpers. start is startWithFlags with isJumpFromDetailActivity set to false; all four
     * extras are read back in onCreate under the same keys.
     */
    companion object Launcher {
        fun start(context: Context, saveImageUri: String, style: CategoriesDetailStyleModel,isSaved:Boolean) {
            startWithFlags(context, saveImageUri, style, isSaved,false)
        }

        /**
         * When ENTER_ARTWORKS and SELECT_DEMO are both false, onCreate copies the photo into
         * ImageCache as ORIGIN; otherwise it keeps the File resolved from the URI. style must be
         * Serializable, because onCreate reads it with getSerializableExtra and casts it.
         */
        fun startWithFlags(
            context: Context,
            saveImageUri: String,
            style: CategoriesDetailStyleModel,
            isSaved:Boolean,
            isJumpFromDetailActivity: Boolean
        ) {
            val intent = Intent(context, EditPhotoNextActivity::class.java)
            intent.putExtra("SAVE_IMAGE", saveImageUri)
            intent.putExtra("CATEGORIE_STYLES", style)
            intent.putExtra("ENTER_ARTWORKS", isSaved)
            intent.putExtra("SELECT_DEMO", isJumpFromDetailActivity)
            context.startActivity(intent)
        }
    }

    /**
     * Set from the intent at the top of onCreate; lateinit, so bindStyleHeader, initStrengthLevels
     * and generateImage may only run after that assignment.
     */
    private lateinit var style: CategoriesDetailStyleModel
    /**
     * Entry 0 is the source photo and later entries are generated results in arrival order. The
     * File is what save and NFT actions use, and where it is null those taps do nothing because
     * they go through ?.let.
     */
    private var imagePairs = arrayListOf<Pair<Bitmap, File?>>() // 所有生图
    /**
     * Kept index-aligned with imagePairs: every add to imagePairs is paired with an add of ""
     * here, and onActivityResult overwrites the entry at currentIndex.
     */
    private var savePaths = arrayListOf<String>() // 所有生图的保存路径，若没有保存，则保存路径为空
    /**
     * Index into imagePairs of the image on screen; the arrow buttons move it by one or reset it
     * to 0, and each successful generation sets it to the last index.
     */
    private var currentIndex = 0
    private var saveImageUri: Uri? = null
    private var currentBitmap: Bitmap? = null
    private var prevDownEnabled = false
    /**
     * Cleared on the first successful generation, so RECENT_LIST gains this style's title at most
     * once per activity instance.
     */
    private var recentEnabled = true
    /**
     * JPEG Base64 of the source photo, computed once in onCreate and sent as "image" on every
     * request; it keeps its initial value if the photo could not be decoded.
     */
    private var imageBase64 = ""
    /**
     * Copied from style.target in onCreate; when non-empty the gender controls are hidden and
     * generateImage leaves "gender" out of the attributes.
     */
    private var target = ""
    /**
     * steps, cfgScale, denoisingStrength, clipSkip and displayName are filled together by
     * applyLevelParams from the chosen strength level and are sent as strings.
     */
    private var steps = ""
    private var cfgScale = ""
    private var denoisingStrength = ""
    private var clipSkip = ""
    private var displayName = ""
    /**
     * Reset to this default by every tap on the create button, and replaced by the sampler picked
     * in the advanced sheet.
     */
    private var samplerIndex = "Euler a"
    private var gender = "Girl"
    /**
     * Null until updateCreateButtonState runs near the end of onCreate; handleCreateButtonState
     * treats null as UNKNOWN and does nothing.
     */
    private var createState: CreateButtonState? = null
    private var nativeAd: NativeAd? = null
    private var adRewarded = false//广告播放成功
    /**
     * Raised by onAdReward together with adRewarded, but only cleared when the COIN_AD_READY
     * branch of handleCreateButtonState starts a generation.
     */
    private var pendingCoinReward = false
    /**
     * Replaced by every generateImage call; after 5 s its onFinish sets reqTimerTimeout.
     * cancelTimers only reaches the most recent one.
     */
    private var reqTimer: CountDownTimer? = null
    /**
     * Once true, scheduleDialogDismiss closes the dialogs at once on its delayed branch instead of
     * starting reqTimerAndAdPlay.
     */
    private var reqTimerTimeout = false
    private var reqTimerAndAdPlay: CountDownTimer? = null
    /**
     * Null until addHighlight builds it; isGuideShowing reads it so that most click handlers
     * ignore taps while the guide is visible.
     */
    private var guideDialog: GuideDialog? = null
    /**
     * doubleSteps and additionalPrompts come from the advanced sheet and are reset to false and ""
     * by the create button, so only an advanced request carries them.
     */
    private var doubleSteps = false
    private var additionalPrompts = ""

    /**
     * Each lazy view lookup resolves on first access, which must come after setContentView in
     * onCreate or findViewById finds nothing.
     */
    private val tvSave: TextView by lazy {
        findViewById(R.id.tv_save_img)
    }
    private val imSelect: ImageView by lazy {
        findViewById(R.id.im_select)
    }
    private val tvEffectName: TextView by lazy {
        findViewById(R.id.tv_effect_name)
    }
    private val imSave: ImageView by lazy {
        findViewById(R.id.im_save)
    }
    private val btnCreateImage: MaterialButton by lazy {
        findViewById(R.id.btn_create_image)
    }
    private val btnAdvancedMode: MaterialButton by lazy {
        findViewById(R.id.btn_advanced_mode)
    }
    private val strengthBtnGroup: MaterialButtonToggleGroup by lazy {
        findViewById(R.id.strength_btn_group)
    }
    private val strengthBtn0: MaterialButton by lazy {
        findViewById(R.id.strength_btn_0)
    }
    private val strengthBtn1: MaterialButton by lazy {
        findViewById(R.id.strength_btn_1)
    }
    private val strengthBtn2: MaterialButton by lazy {
        findViewById(R.id.strength_btn_2)
    }
    private val strengthBtn3: MaterialButton by lazy {
        findViewById(R.id.strength_btn_3)
    }
    private val yourselfBtnGroup: MaterialButtonToggleGroup by lazy {
        findViewById(R.id.yourself_btn_group)
    }
    private val tvAboutYourselfTitle: TextView by lazy {
        findViewById(R.id.tv_about_yourself_title)
    }
    private val imFirst: ImageView by lazy {
        findViewById(R.id.im_first)
    }
    private val imUp: ImageView by lazy {
        findViewById(R.id.im_up)
    }
    private val imDown: ImageView by lazy {
        findViewById(R.id.im_down)
    }
    private val imContrast: ImageView by lazy {
        findViewById(R.id.im_contrast)
    }
    /**
     * Shown and hidden together with compareView; the compare toggle and setControlsEnabled change
     * both at once.
     */
    private val viewContrast: View by lazy {
        findViewById(R.id.view_compare)
    }
    private val compareView: CompareView by lazy {
        findViewById(R.id.compare_view)
    }

    private val ivCheck: ImageView by lazy {
        findViewById(R.id.iv_check)
    }
    private val tvCoinsTip: TextView by lazy {
        findViewById(R.id.tv_coins_tip)
    }
    private val mbCoins: MaterialButton by lazy {
        findViewById(R.id.btn_coins)
    }
    /**
     * viewParent and viewParent2 are overlays made visible with the guide; tapping either one
     * dismisses the guide and hides both.
     */
    private val viewParent: View by lazy {
        findViewById(R.id.view_parent)
    }
    private val viewParent2: View by lazy {
        findViewById(R.id.view_parent2)
    }
    private val nftTitleProgressView: NftTitleProgressView by lazy {
        findViewById(R.id.nft_title_progress_view)
    }

    /**
     * Registered in onCreate and removed in onDestroy; every balance change rewrites the coin
     * button label and refreshes the progress view.
     */
    val coinsChangeListener = object : CoinManager.OnCoinsChangeListener {
        override fun onCoinsChanged(coins: Int, addCoins: Int) {
            refreshCoins()
        }
    }
    /**
     * generateImage reads isCoinSelected from it when freeCreated is true; the failure callback
     * and scheduleDialogDismiss dismiss it.
     */
    private val coinChoiceDialog: CoinChoiceDialog by lazy {
        CoinChoiceDialog(this)
    }
    /**
     * Non-cancelable, so the back key cannot close it. It is shown only by generateImage(false) on
     * the ad path and closed by the failure callback or scheduleDialogDismiss.
     */
    private val waitDialog: LoadingDialog by lazy {
        LoadingDialog(this).also {
            it.setCancelable(false)
        }
    }

    /**
     * Holds this activity so its callbacks can read and change adRewarded and pendingCoinReward.
     */
    private val adListener: AdEventListener by lazy {
        AdCallback(this)
    }

    /**
     * Adds adListener to the shared AdManager so that reward and close events reach AdCallback.
     */
    override fun initAds() {
        AdManager.getInstance().addListener(adListener)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_effect_04_edit_photo)

        // 获取样式
        style = intent.getSerializableExtra("CATEGORIE_STYLES") as CategoriesDetailStyleModel

        // 获取图片, 保存到原图和当前图
        saveImageUri = Uri.parse(intent.getStringExtra("SAVE_IMAGE"))
        // The stream is closed by use after decoding. If the URI cannot be opened or decoded, src
        // is null: no history entry is added, imageBase64 keeps its initial value and
        // currentBitmap stays null.
        val src = contentResolver.openInputStream(saveImageUri!!)?.use { BitmapFactory.decodeStream(it) }

        currentBitmap = src
        src?.let {
            // Entries reached from artworks or the detail screen keep the file behind the URI. A
            // fresh photo is copied into the cache, and the !! there requires ImageCache.save to
            // return a file.
            var file = UriUtil.getFile(saveImageUri!!)
            if (!intent.getBooleanExtra("ENTER_ARTWORKS",false) && !intent.getBooleanExtra("SELECT_DEMO",false)) {
                file = ImageCache.getInstance().save(it, ProcessType.ORIGIN)!!
            }
            // Seeds history entry 0 with the original and an empty save path; every later entry is
            // added by a successful generation.
            imagePairs.add(Pair(it, file))
            savePaths.add("")
            currentIndex = 0

            imageBase64 = BitmapUtil.toBase64Jpeg(it)

            imSave.setImageBitmap(it)
        }
        // Binds the back button, title, icon and save button; the coin balance is then fetched
        // from the server.
        bindStyleHeader()

        //后台参数
        requestCoins()


        imSave.setOnClickListener {
        }

        // 点击事件
        btnCreateImage.setOnClickListener {
            // The create button first closes the guide with its overlays and any open compare
            // view. It then resets the advanced options, so a plain create sends the default
            // sampler with no extra prompts or double steps and generateImage runs with
            // freeCreated true.
            if (guideDialog?.isShowing == true) {
                guideDialog?.dismiss()
                viewParent.visibility = View.GONE
                viewParent2.visibility = View.GONE
            }
            if (compareView.visibility == View.VISIBLE) {
                compareView.visibility = View.GONE
                viewContrast.visibility = View.GONE
                imContrast.imageTintList = getColorStateList(R.color.tint_78d6f9)
            }
            doubleSteps = false
            additionalPrompts = ""
            samplerIndex = "Euler a"
            generateImage()
        }

        // Opens the purchase screen unless the guide is showing.
        mbCoins.setOnClickListener {
            if (isGuideShowing()) {
                return@setOnClickListener
            }
            IabActivity.start(this)
        }


        // 强度按钮
        strengthBtnGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                // Only check events count; each strength button copies its level's parameters into
                // the request fields through applyStyleLevel.
                when (checkedId) {
                    R.id.strength_btn_0 -> applyStyleLevel(StyleLevel.MIN)
                    R.id.strength_btn_1 -> applyStyleLevel(StyleLevel.LOW)
                    R.id.strength_btn_2 -> applyStyleLevel(StyleLevel.MEDIUM)
                    R.id.strength_btn_3 -> applyStyleLevel(StyleLevel.HIGH)
                }
            }
        }

        yourselfBtnGroup.addOnButtonCheckedListener { group, checkedId, isChecked ->
            if (isChecked) {
                // Stores the chosen subject word, which generateImage sends as "gender" only while
                // target is empty.
                when (checkedId) {
                    R.id.female_btn_girl -> gender = "Girl"
                    R.id.female_btn_woman -> gender = "Woman"
                    R.id.male_btn_boy -> gender = "Boy"
                    R.id.male_btn_man -> gender = "Man"
                }
            }
        }

        // With only the original in history, all arrows and compare start disabled; this call also
        // hides the compare view.
        setControlsEnabled()

        // Jumps back to the original: it disables every control including save, then re-enables
        // only the down arrow so the user can step forward again.
        imFirst.setOnClickListener {
            if (isGuideShowing()) {
                return@setOnClickListener
            }
            setControlsEnabled()
            tvSave.isEnabled = false
            tvSave.setTextColor(getColor(R.color.text_tint_4_edit))
            currentIndex = 0
            getBitmapAt(currentIndex)?.let {
                imSave.setImageBitmap(it)
                currentBitmap = it
            }
            imDown.isEnabled = true
            imDown.imageTintList = getColorStateList(R.color.tint_78d6f9)
        }

        // Steps one entry back with all controls enabled; getBitmapAt returns null outside the
        // list, which leaves the shown image unchanged. Reaching index 0 restores the same state
        // as tapping imFirst.
        imUp.setOnClickListener {
            if (isGuideShowing()) {
                return@setOnClickListener
            }
            setControlsEnabled(true)
            currentIndex--
            getBitmapAt(currentIndex)?.let {
                imSave.setImageBitmap(it)
                currentBitmap = it
            }

            if (currentIndex == 0) {
                setControlsEnabled()
                imDown.isEnabled = true
                imDown.imageTintList = getColorStateList(R.color.tint_78d6f9)
                tvSave.isEnabled = false
                tvSave.setTextColor(getColor(R.color.text_tint_4_edit))
            }
        }

        // Steps one entry forward. compareView gets the new bitmap and the previous currentBitmap
        // before currentBitmap is replaced; for example, moving from index 1 to 2 in a 3-entry
        // history compares entry 2 with entry 1 and then disables the down arrow.
        imDown.setOnClickListener {
            if (isGuideShowing()) {
                return@setOnClickListener
            }
            setControlsEnabled(true)
            currentIndex++
            getBitmapAt(currentIndex)?.let {
                imSave.setImageBitmap(it)
                compareView.setBitmaps(it, currentBitmap!!)
                currentBitmap = it
            }

            tvSave.isEnabled = true
            tvSave.setTextColor(getColor(R.color.tint_78d6f9))

            if (currentIndex == imagePairs.size - 1) {
                // to the end
                imDown.isEnabled = false
                imDown.imageTintList = getColorStateList(R.color.text_tint_popular_edit)
            }
        }

        // Toggles compare mode. While it is open all three arrows are locked, and closing it
        // restores first and up while down gets its saved state back. After either branch the
        // compare view is given the original and the current image.
        imContrast.setOnClickListener {
            if (isGuideShowing()) {
                return@setOnClickListener
            }
            if (compareView.visibility == View.GONE) {
                // prevDownEnabled holds the down arrow's state and restores it when compare mode
                // closes.
                prevDownEnabled = imDown.isEnabled
                imFirst.isEnabled = false
                imUp.isEnabled = false
                imDown.isEnabled = false
                imFirst.imageTintList = getColorStateList(R.color.text_tint_popular_edit)
                imUp.imageTintList = getColorStateList(R.color.text_tint_popular_edit)
                imDown.imageTintList = getColorStateList(R.color.text_tint_popular_edit)
                compareView.visibility = View.VISIBLE
                viewContrast.visibility = View.VISIBLE
                compareView.setProgress(0.5f)
                imContrast.imageTintList = getColorStateList(R.color.text_tint_main2_edit)
            } else {
                imFirst.isEnabled = true
                imUp.isEnabled = true
                imDown.isEnabled = prevDownEnabled
                imFirst.imageTintList = getColorStateList(R.color.tint_78d6f9)
                imUp.imageTintList = getColorStateList(R.color.tint_78d6f9)
                if (prevDownEnabled) {
                    imDown.imageTintList = getColorStateList(R.color.tint_78d6f9)
                } else {
                    imDown.imageTintList = getColorStateList(R.color.text_tint_popular_edit)
                }
                compareView.visibility = View.GONE
                viewContrast.visibility = View.GONE
                imContrast.imageTintList = getColorStateList(R.color.tint_78d6f9)
            }
            currentBitmap?.let { currentBitmap ->
                getBitmapAt(0)?.let { first ->
                    compareView.setBitmaps(first, currentBitmap)
                }
            }
        }

        // The tip text and the checkbox flip the same selected state and persist it through
        // AppHelper.saveFirstRunFlags.
        tvCoinsTip.setOnClickListener {
            if (isGuideShowing()) {
                return@setOnClickListener
            }
            ivCheck.isSelected = !ivCheck.isSelected
            AppHelper.saveFirstRunFlags(this, ivCheck.isSelected)
        }

        ivCheck.setOnClickListener {
            if (isGuideShowing()) {
                return@setOnClickListener
            }
            ivCheck.isSelected = !ivCheck.isSelected
            AppHelper.saveFirstRunFlags(this, ivCheck.isSelected)
        }

        // Sets the first createState from ad readiness and the coin count stored locally, before
        // the server balance arrives.
        updateCreateButtonState(isAdsEnabled())

        // Keeps the loaded native ad in nativeAd once the callback delivers it.
        AdTracker.loadNativeAd(this, object : NativeAd.OnNativeAdLoadedListener {
            override fun onNativeAdLoaded(nativeAd: NativeAd) {
                this@EditPhotoNextActivity.nativeAd = nativeAd
            }
        })

        // A style with its own target hides the subject controls; addHighlight skips their guide
        // steps for the same reason.
        target = style.target
        if (target.isNotEmpty()) {
            tvAboutYourselfTitle.visibility = View.GONE
            yourselfBtnGroup.visibility = View.GONE
        }

        // Tapping an overlay while a guide exists dismisses it and hides both overlays.
        viewParent.setOnClickListener {
            if (guideDialog != null) {
                guideDialog?.dismiss()
                viewParent.visibility = View.GONE
                viewParent2.visibility = View.GONE
            }
        }

        viewParent2.setOnClickListener {
            if (guideDialog != null) {
                guideDialog?.dismiss()
                viewParent.visibility = View.GONE
                viewParent2.visibility = View.GONE
            }
        }

        // The sheet lists the style's sampler names. Its confirm callback stores the options first
        // and then compares its coin cost with the local balance: a cost of 3 with 2 coins shows a
        // toast and sends nothing, but the options stay set until the create button resets them.
        btnAdvancedMode.setOnClickListener {
            if (isGuideShowing()) {
                return@setOnClickListener
            }
            val promptSheet = PromptSheet()
            promptSheet.styleNames = style.sampler_indexs
            promptSheet.setOnClickCancelListener { promptSheet.dismiss() }
            promptSheet.setOnClickRepairListener { _, prompts, sampler, repairFace, coins ->
                promptSheet.dismiss()
                doubleSteps = repairFace
                additionalPrompts = prompts
                samplerIndex = sampler
                if (coins > CoinManager.getInstance().loadCoins()) {
                    Toast.makeText(this, getString(R.string.toast_no_enough_coins), Toast.LENGTH_SHORT).show()
                } else {
                    generateImage()
                }
            }
            promptSheet.show(supportFragmentManager, "advance_mode")
        }

        // Paired with the removal in onDestroy.
        CoinManager.getInstance().addOnCoinsChangeListener(coinsChangeListener)

        // With a reward count above zero, a tap opens NFT creation for the current image's file;
        // otherwise it shows LoadingProgressDialog. The strength levels are initialised right
        // after this.
        nftTitleProgressView.setup()
        nftTitleProgressView.setOnClickListener {
            if (isGuideShowing()) {
                return@setOnClickListener
            }
            if (CoinManager.getInstance().getRewardCount() > 0) {
                imagePairs[currentIndex].second?.let {
                    CreateNftActivity.startCreateNft(this, Uri.fromFile(it))
                }
            } else {
                LoadingProgressDialog(this).show()
            }
        }

        // 初始化强度等级
        initStrengthLevels()
    }

    /**
     * Acts only on RESULT_OK with request code 5. The returned path replaces the savePaths entry
     * at currentIndex, and the next save tap passes it along.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK != resultCode || 5 != requestCode) {
            return
        }
        data?.getStringExtra("SAVE_RESULT_CALLACK")?.let { result ->
            savePaths.set(currentIndex, result)
        }
    }

    /**
     * Unregisters the coin listener and stops both timers that could otherwise fire after the
     * screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        CoinManager.getInstance().removeOnCoinsChangeListener(coinsChangeListener)
        cancelTimers()
    }

    /**
     * Redraws the balance on return, for example after a purchase on the screen opened from
     * mbCoins.
     */
    override fun onResume() {
        super.onResume()
        refreshCoins()
    }

    /**
     * The title uses symbol, falling back to title when symbol is empty. Icons of styles whose
     * title is in the remote style list load from style.icon as given; others are built as the
     * remote base followed by the icon and "/public". Save starts disabled because entry 0 is the
     * original.
     */
    private fun bindStyleHeader() {
        findViewById<ImageView>(R.id.im_back).setOnClickListener {
            if (isGuideShowing()) {
                return@setOnClickListener
            }
            onBackPressed()
        }

        tvEffectName.text = style.symbol
        if (style.symbol.isEmpty()) {
            tvEffectName.text = style.title
        }
        val iconUrl = if (RemoteConfig.instance.getAllStyleNames().contains(style.title)) {
            style.icon
        } else {
            RemoteConfig.instance.getCloudflareBase() + "${style.icon}/public"
        }
        Glide.with(this)
            .load(iconUrl)
            .into(imSelect)
        tvSave.isEnabled = false
        tvSave.setTextColor(getColor(R.color.text_tint_4_edit))

        // Passes the current entry's file together with a File built from the savePaths entry at
        // the same index to SaveImageActivity.
        tvSave.setOnClickListener {
            if (isGuideShowing()) {
                return@setOnClickListener
            }
            imagePairs[currentIndex].second?.let {
                val file = File(savePaths[currentIndex])
                SaveImageActivity.start(this, it, file)
            }
        }
    }

    /**
     * Reads the locally stored balance, not the server.
     */
    private fun getCoinCount(): Int {
        return CoinManager.getInstance().loadCoins()
    }

    /**
     * Formats the balance with DateFormatter.formatNumber for the coin button and refreshes the
     * progress view.
     */
    private fun refreshCoins() {
        mbCoins.text = DateFormatter.formatNumber(getCoinCount())
        nftTitleProgressView.refresh()
    }

    /**
     * Matches on the level value and copies that level's parameters; a level the style lacks is
     * null, and then applyLevelParams leaves the previous fields untouched.
     */
    private fun applyStyleLevel(selectLevel: StyleLevel) {
        when (selectLevel.level) {
            StyleLevel.MIN.level -> applyLevelParams(style.levels.min)
            StyleLevel.LOW.level -> applyLevelParams(style.levels.low)
            StyleLevel.MEDIUM.level -> applyLevelParams(style.levels.medium)
            StyleLevel.HIGH.level -> applyLevelParams(style.levels.high)
        }
    }

    /**
     * All five fields are taken from one level together, so the request never mixes parameters
     * from two levels.
     */
    private fun applyLevelParams(params: CategoriesModel.LevelsDetailModel?) {
        params?.let {
            steps = it.steps
            cfgScale = it.cfg_scale
            denoisingStrength = it.denoising_strength
            clipSkip = it.CLIP_stop_at_last_layers
            displayName = it.display
        }
    }

    /**
     * Defaults to disabling. Every call also hides the compare view and its overlay, so any caller
     * leaves compare mode closed.
     */
    private fun setControlsEnabled(enabled: Boolean = false) {
        imFirst.isEnabled = enabled
        imUp.isEnabled = enabled
        imContrast.isEnabled = enabled
        imDown.isEnabled = enabled

        if (enabled) {
            imFirst.imageTintList = getColorStateList(R.color.tint_78d6f9)
            imUp.imageTintList = getColorStateList(R.color.tint_78d6f9)
            imContrast.imageTintList = getColorStateList(R.color.tint_78d6f9)
            imDown.imageTintList = getColorStateList(R.color.tint_78d6f9)
        } else {
            imFirst.imageTintList = getColorStateList(R.color.text_tint_popular_edit)
            imUp.imageTintList = getColorStateList(R.color.text_tint_popular_edit)
            imContrast.imageTintList = getColorStateList(R.color.text_tint_popular_edit)
            imDown.imageTintList = getColorStateList(R.color.text_tint_popular_edit)
        }
        compareView.visibility = View.GONE
        viewContrast.visibility = View.GONE
    }

    /**
     * Runs from AdCallback.onAdClosed after a reward. COIN_AD_READY generates only while a reward
     * is pending and then clears that flag; NO_COIN_AD_READY generates directly. Both call
     * generateImage(false), which shows the wait dialog instead of reading the coin choice; the
     * other states do nothing.
     */
    private fun handleCreateButtonState() {
        when (createState ?: CreateButtonState.UNKNOWN) {
            CreateButtonState.COIN_AD_READY -> {
                // 存在待发奖请求时发起生图
                if (pendingCoinReward) {
                    generateImage(false)
                    pendingCoinReward = false
                }
            }
            CreateButtonState.NO_COIN_AD_READY -> {
                // 播放完成广告后，此时发起生图
                generateImage(false)
            }
            else -> {}
        }
    }

    /**
     * One coin is enough to count as having coins. For example, ads ready with 0 coins gives
     * NO_COIN_AD_READY, and no ad with 5 coins gives COIN_NO_AD.
     */
    private fun updateCreateButtonState(adReady: Boolean) {
        refreshCoins()
        val hasCoins = getCoinCount() >= 1
        createState = if (adReady) {
            if (hasCoins) CreateButtonState.COIN_AD_READY else CreateButtonState.NO_COIN_AD_READY
        } else {
            if (hasCoins) CreateButtonState.COIN_NO_AD else CreateButtonState.NO_COIN_NO_AD
        }
    }

    /**
     * Returns null for any index outside the history instead of throwing.
     */
    private fun getBitmapAt(index: Int): Bitmap? {
        if (index < 0 || index >= imagePairs.size) {
            return null
        }
        return imagePairs[index].first
    }

    /**
     * With freeCreated true the coin choice is read now and captured for the success callback;
     * with false the wait dialog is shown and coin stays false, which skips the reward calls.
     */
    fun generateImage(freeCreated: Boolean = true) {
        // Starts a 5 s timer; scheduleDialogDismiss reads reqTimerTimeout to decide whether to close
        // the dialogs at once.
        reqTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                reqTimerTimeout = true
            }
        }.start()

        var coin = false
        if (freeCreated) {
            coin = coinChoiceDialog.isCoinSelected()
        } else {
            waitDialog.show()
        }
        // The request nests attributes and the extra prompt text under "prompts"; both key names
        // are sent exactly as written.
        val prompts = JSONObject()

        val attributes = JSONObject()
        // target 为空时才传性别
        if (target.isEmpty()) {
            attributes.put("gender", gender)
        }
        prompts.put("attributes", attributes)
        prompts.put("addtional", additionalPrompts)

        val data = JSONObject()
        // Any exception while filling data is printed, and the request still goes out with the
        // keys added so far.
        try {
            data.put("no_reward", true)
            data.put("free_creation", true)
            data.put("image", imageBase64)
            // A style whose id is -1 is sent by title; any other style is sent by its id as a
            // string.
            if (style.id != -1) {
                data.put("style", style.id.toString())
            } else {
                data.put("style", style.title)
            }
            data.put("cfg_scale", cfgScale)
            data.put("denoising_strength", denoisingStrength)
            // Optional level values are left out of the request when empty rather than sent as
            // empty strings.
            if (clipSkip.isNotEmpty()) {
                data.put("CLIP_stop_at_last_layers", clipSkip)
            }
            if (displayName.isNotEmpty()) {
                data.put("display", displayName)
            }
            data.put("sampler_index", samplerIndex)
            data.put("prompts", prompts)
            if (additionalPrompts.isNotEmpty()) {
                data.put("addition_prompts", true)
            } else {
                data.put("addition_prompts", false)
            }
            data.put("steps", steps)
            data.put("double_steps", doubleSteps)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Lists the extras this request used, so the reward calls on success know which options
        // were involved.
        val rewardOptions = JSONArray()
        if (additionalPrompts.isNotEmpty()) rewardOptions.put("addition_prompts")
        if (doubleSteps) rewardOptions.put("double_steps")

        Logger.logDebug("requestStyleImage: $data")

        // Both callbacks touch views and dialogs, so they expect to be delivered on the main
        // thread.
        SdApi.postDefault(this, data, object : ResponseCallback<String> {
            // Closes both dialogs directly and shows a generic error. This path does not call
            // requestCoins, so scheduleDialogDismiss does not run.
            override fun onFailure(msg: String) {
                coinChoiceDialog.dismiss()
                waitDialog.dismiss()
                Log.d("createImage error msg", msg)
                Toast.makeText(this@EditPhotoNextActivity, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show()
                Logger.logDebug("requestImageResponseFailed: ${msg}")
            }

            override fun onSuccess(response: String) {
                Logger.logDebug("requestImageResponse: $response")
                // Coins are refreshed after each success; that callback also closes the dialogs
                // through scheduleDialogDismiss.
                requestCoins()
                val json = JSONObject(response)
                val dataJson = json.optJSONObject("data")
                // A missing code reads as -1. Only code 0 with a non-empty image counts as
                // success; code 0 without an image falls to the error branch.
                val status = json.optInt("code", -1)
                val base64 = dataJson?.optString("image") ?: ""
                if (status == 0 && base64.isNotEmpty()) {
                    // Reward calls run only when the user chose coins in the dialog and the remote
                    // config reports promo eligibility.
                    if (coin && RemoteConfig.instance.isPromoEligible(this@EditPhotoNextActivity)) {
                        SdApi.rewardFirstOperation(this@EditPhotoNextActivity, rewardOptions)
                        SdApi.rewardImg2Img(this@EditPhotoNextActivity, rewardOptions)
                    }
                    // The result is cached as AI_EFFECT and appended with an empty save path,
                    // keeping savePaths aligned. The view moves to the newest entry, so down is
                    // disabled while first, up, compare and save are enabled.
                    val bitmap = BitmapUtil.decodeBase64ToBitmap(base64)
                    imSave.setImageBitmap(bitmap)
                    val file = ImageCache.getInstance().save(bitmap, ProcessType.AI_EFFECT)
                    imagePairs.add(Pair(bitmap, file))
                    savePaths.add("")
                    currentBitmap = bitmap
                    imFirst.isEnabled = true
                    imUp.isEnabled = true
                    imContrast.isEnabled = true
                    imDown.isEnabled = false
                    imFirst.imageTintList = getColorStateList(R.color.tint_78d6f9)
                    imUp.imageTintList = getColorStateList(R.color.tint_78d6f9)
                    imContrast.imageTintList = getColorStateList(R.color.tint_78d6f9)
                    imDown.imageTintList = getColorStateList(R.color.text_tint_popular_edit)
                    currentIndex = imagePairs.size - 1
                    tvSave.isEnabled = true
                    tvSave.setTextColor(getColor(R.color.tint_78d6f9))

                    // The title is inserted at the front and an 11th entry at index 10 is dropped,
                    // keeping 10. An existing copy of the same title is not removed, so a title
                    // can appear twice.
                    if (recentEnabled) {
                        recentEnabled = false
                        val recentList: MutableList<String> = PrefsStore.getList(this@EditPhotoNextActivity, "RECENT_LIST", String::class.java)
                        recentList.add(0, style.title)
                        if (recentList.size > 10) {
                            recentList.removeAt(10)
                        }
                        PrefsStore.putList(this@EditPhotoNextActivity, "RECENT_LIST", recentList.toList())
                    }
                    // Until FIRST_HIGHLIGHT is stored, a success schedules the guide one second
                    // later; addHighlight then stores the flag, so the guide appears once.
                    val firstHighlight = PrefsStore.getValue(this@EditPhotoNextActivity, "FIRST_HIGHLIGHT", false) as Boolean
                    if (!firstHighlight) {
                        HighlightTimer(this@EditPhotoNextActivity).start()
                    }
                } else {
                    // Codes 22004 to 22006 each have their own string and 22007 and 22008 share
                    // one. Any other code shows the server's message if present, or the generic
                    // error.
                    val errorTips = when (status) {
                        22004 -> {
                            getString(R.string.fail_22004)
                        }
                        22005 -> {
                            getString(R.string.fail_22005)
                        }
                        22006 -> {
                            getString(R.string.fail_22006)
                        }
                        22007 -> {
                            getString(R.string.fail_other)
                        }
                        22008 -> {
                            getString(R.string.fail_other)
                        }
                        else -> {
                            if (json.has("message")) {
                                json.optString("message")
                            } else {
                                getString(R.string.unknown_error)
                            }
                        }
                    }
                    Toast.makeText(this@EditPhotoNextActivity, errorTips, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * False while no guide has been created.
     */
    private fun isGuideShowing(): Boolean {
        return guideDialog?.isShowing ?: false
    }

    /**
     * onAdReward raises adRewarded and pendingCoinReward. The next onAdClosed runs
     * handleCreateButtonState only if a reward arrived since the last one, then clears adRewarded.
     * So an ad without a reward never starts generation.
     */
    class AdCallback(private val activity: EditPhotoNextActivity) : AdEventListener {
        override fun onAdLoaded() {

        }

        override fun onAdFailed() {

        }

        override fun onAdClosed(type: AdProvider) {
            if (activity.adRewarded) {
                activity.handleCreateButtonState()
            }
            activity.adRewarded = false
        }

        override fun onAdStateChanged(type: AdProvider) {

        }

        /**
         * Reward type and amount are ignored; any reward from any provider sets both flags.
         */
        override fun onAdReward(type: AdProvider, rewardType: String, rewardAmount: Int) {
            activity.adRewarded = true
            activity.pendingCoinReward = true
        }

        override fun onAdDismissed() {

        }
    }

    /**
     * Called from onCreate and after each successful generation. Both outcomes end in
     * scheduleDialogDismiss, so this is how the dialogs close after a success. On receipt,
     * createState and the label are recomputed from CoinManager.loadCoins, not from the coins
     * argument.
     */
    private fun requestCoins() {
        SdApi.requestCoins(this, object : CoinsCallback() {
            override fun onFailure(msg: String?) {
                Logger.logDebug("onResponseFailed: ${msg}")
                scheduleDialogDismiss()
            }

            override fun onCoinsReceived(coins: Int) {
                updateCreateButtonState(isAdsEnabled())
                scheduleDialogDismiss()
                refreshCoins()
            }
        })
    }

    /**
     * The logged number is a separate draw from the one tested below.
     */
    private fun scheduleDialogDismiss() {
        Logger.logDebug("Math.random-------------》${Math.random() * 9 + 1}")
        // 随机取 1..9，命中 3、5、8 时延迟关闭等待框
        val randomNumber = (Math.random() * 9 + 1).toInt()

        // The draw is 1 to 9, so 3, 5 or 8 hit about one time in three; for example, Math.random()
        // = 0.25 gives 0.25 * 9 + 1 = 3.25, which truncates to 3. On a hit before reqTimer has run
        // out, the dialogs close 5 s later; otherwise they close now.
        if (randomNumber == 3 || randomNumber == 5 || randomNumber == 8) {
            if (reqTimerTimeout) {// 请求已超时，直接关闭等待框
                coinChoiceDialog.dismiss()
                waitDialog.dismiss()
            } else {
                reqTimerAndAdPlay = object : CountDownTimer(5000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        coinChoiceDialog.dismiss()
                        waitDialog.dismiss()
                        cancelTimers()
                    }
                }.start()
            }
        } else {
            coinChoiceDialog.dismiss()
            waitDialog.dismiss()
            cancelTimers()
        }
    }

    /**
     * Cancelling a timer that already finished has no effect, so this is called from onDestroy and
     * after every dismissal.
     */
    private fun cancelTimers() {
        reqTimerAndAdPlay?.cancel()
        reqTimer?.cancel()
    }

    /**
     * A one-shot 1 s delay with a single tick; its onFinish opens the guide through addHighlight.
     */
    class HighlightTimer(private val activity: EditPhotoNextActivity) : CountDownTimer(1000, 1000) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            activity.addHighlight()
        }

    }

    /**
     * Shows the overlays and builds the guide with the create-button step first, then one step per
     * strength button and, when target is empty, per subject button. The button after the checked
     * one gets the "off" layout, wrapping from the last to the first: with strength_btn_1 checked,
     * buttons 0, 1 and 3 get "on" and button 2 gets "off". Steps appear in the order added, and
     * FIRST_HIGHLIGHT is stored after showing.
     */
    private fun addHighlight() {
        viewParent.visibility = View.VISIBLE
        viewParent2.visibility = View.VISIBLE

        guideDialog = GuideDialog(this).also {
            it.setCancelable(false).setCanceledOnTouchOutside(false)
            it.addStep(R.id.btn_create_image, R.layout.activity_guide_02_create_image, ScaleEffect(0f), BubbleEffect(-2.5f, 13f, 15f, 20f, 20f))
        }
        when (strengthBtnGroup.checkedButtonId) {
            R.id.strength_btn_0 -> {
                addHighlightOn(R.id.strength_btn_0)
                addHighlightOff(R.id.strength_btn_1)
                addHighlightOn(R.id.strength_btn_2)
                addHighlightOn(R.id.strength_btn_3)
            }
            R.id.strength_btn_1 -> {
                addHighlightOn(R.id.strength_btn_0)
                addHighlightOn(R.id.strength_btn_1)
                addHighlightOff(R.id.strength_btn_2)
                addHighlightOn(R.id.strength_btn_3)
            }
            R.id.strength_btn_2 -> {
                addHighlightOn(R.id.strength_btn_0)
                addHighlightOn(R.id.strength_btn_1)
                addHighlightOn(R.id.strength_btn_2)
                addHighlightOff(R.id.strength_btn_3)
            }
            R.id.strength_btn_3 -> {
                addHighlightOff(R.id.strength_btn_0)
                addHighlightOn(R.id.strength_btn_1)
                addHighlightOn(R.id.strength_btn_2)
                addHighlightOn(R.id.strength_btn_3)
            }
        }
        if (target.isEmpty()) {
            when (yourselfBtnGroup.checkedButtonId) {
                R.id.female_btn_girl -> {
                    addHighlightOn(R.id.female_btn_girl)
                    addHighlightOff(R.id.female_btn_woman)
                    addHighlightOn(R.id.male_btn_boy)
                    addHighlightOn(R.id.male_btn_man)
                }
                R.id.female_btn_woman -> {
                    addHighlightOn(R.id.female_btn_girl)
                    addHighlightOn(R.id.female_btn_woman)
                    addHighlightOff(R.id.male_btn_boy)
                    addHighlightOn(R.id.male_btn_man)
                }
                R.id.male_btn_boy -> {
                    addHighlightOn(R.id.female_btn_girl)
                    addHighlightOn(R.id.female_btn_woman)
                    addHighlightOn(R.id.male_btn_boy)
                    addHighlightOff(R.id.male_btn_man)
                }
                R.id.male_btn_man -> {
                    addHighlightOff(R.id.female_btn_girl)
                    addHighlightOn(R.id.female_btn_woman)
                    addHighlightOn(R.id.male_btn_boy)
                    addHighlightOn(R.id.male_btn_man)
                }
            }
        }

        guideDialog?.show()

        PrefsStore.putValue(this, "FIRST_HIGHLIGHT", true)
    }

    /**
     * Adds a guide step with the "on" layout over the given view; it does nothing before
     * guideDialog exists.
     */
    private fun addHighlightOn(viewId: Int) {
        guideDialog?.addStep(viewId, R.layout.activity_guide_01_on, AlphaEffect(0f), BubbleEffect(0f, 0f, 20f))
    }

    /**
     * Same as addHighlightOn but with the "off" layout.
     */
    private fun addHighlightOff(viewId: Int) {
        guideDialog?.addStep(viewId, R.layout.activity_guide_01_off, AlphaEffect(0f), BubbleEffect(0f, 0f, 20f))
    }

    /**
     * Levels are visited from min to high. A null level hides its button, and a level with a
     * non-empty display is clicked, which runs the checked listener and copies its parameters.
     * Later levels overwrite earlier ones: if low and medium have a display, medium's values
     * remain. When no level has a display, button 2 is checked and MEDIUM applied; if medium is
     * null too, the fields keep their initial values.
     */
    private fun initStrengthLevels() {
        val min = style.levels.min
        val low = style.levels.low
        val medium = style.levels.medium
        val high = style.levels.high
        var defaultStyleLevel: StyleLevel? = null
        min.let {
            if (it == null) {
                strengthBtn0.visibility = View.GONE
            } else {
                if (it.display.isNotEmpty()) {
                    defaultStyleLevel = StyleLevel.MIN
                    strengthBtnGroup.findViewById<View>(R.id.strength_btn_0).performClick()
                }
            }
        }
        low.let {
            if (it == null) {
                strengthBtn1.visibility = View.GONE
            } else {
                if (it.display.isNotEmpty()) {
                    defaultStyleLevel = StyleLevel.LOW
                    strengthBtnGroup.findViewById<View>(R.id.strength_btn_1).performClick()
                }
            }
        }
        medium.let {
            if (it == null) {
                strengthBtn2.visibility = View.GONE
            } else {
                if (it.display.isNotEmpty()) {
                    defaultStyleLevel = StyleLevel.MEDIUM
                    strengthBtnGroup.findViewById<View>(R.id.strength_btn_2).performClick()
                }
            }
        }
        high.let {
            if (it == null) {
                strengthBtn3.visibility = View.GONE
            } else {
                if (it.display.isNotEmpty()) {
                    defaultStyleLevel = StyleLevel.HIGH
                    strengthBtnGroup.findViewById<View>(R.id.strength_btn_3).performClick()
                }
            }
        }
        var styleLevel = defaultStyleLevel
        if (styleLevel == null) {
            // 如果都没有样式，默认选中中等
            styleLevel = StyleLevel.MEDIUM
            strengthBtnGroup.check(R.id.strength_btn_2)
        }
        // Reapplies the final default level so the fields match it even though the button
        // listeners have already run.
        applyStyleLevel(styleLevel)
    }

}
