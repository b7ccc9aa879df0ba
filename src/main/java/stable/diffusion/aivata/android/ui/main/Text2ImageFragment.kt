/*
 * Runs the text-to-image screen. The user types a prompt and picks a model, sampler, batch size
 * and step mode from toggle groups filled from remote config. The coin balance and rewarded-ad
 * readiness then decide how a create tap is handled. Selections are read back by child index into
 * the shared Txt2ImgConfig, which generate() hands to Txt2ImgTask, or which goes to
 * TxtBatchResultActivity when the batch is above 1. The flags pendingGenerate, isAdShown,
 * isWaitingSave and isUserEarnReward are shared by the click handler, the coin callback, the
 * host's reward calls (onUserEarnReward, then onRewardChecked) and the download step. Together
 * they decide whether a finished image opens the save screen at once or waits for onCoinAdReady.
 */
package stable.diffusion.aivata.android.ui.main

import app.ads.AdLoadState
import app.ads.AdManager
import adapters.OptionAdapter
import adview.AdTracker
import adview.TaskProgressDialog
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.get
import androidx.fragment.app.Fragment
import app.diffusion.net.CoinsCallback
import app.diffusion.net.SdApi
import app.diffusion.net.TaskCallback
import app.diffusion.net.Txt2ImgTask
import appstate.AppRouter
import appstate.CoinManager
import appstate.DisplayMetrics
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.Slider
import com.alnoren.kit.CreateNftActivity
import com.alnoren.kit.view.NftTitleProgressView
import app.config.RemoteConfig
import app.ui2.LoadingDialog
import imagecache.ImageCache
import imagecache.ProcessType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.userauth.Logger
import app.callback.ResponseCallback
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Formatter
import java.util.HashMap
import stable.diffusion.aivata.android.R
import stable.diffusion.aivata.android.iap4.IabActivity
import stable.diffusion.aivata.android.model.CategoriesModel
import stable.diffusion.aivata.android.model.CreateButtonState
import stable.diffusion.aivata.android.model.Txt2ImgConfig
import stable.diffusion.aivata.android.model.TxtActionRecord
import stable.diffusion.aivata.android.ui.PromptsGalleryActivity
import stable.diffusion.aivata.android.ui.SaveImageActivity
import stable.diffusion.aivata.android.ui.TxtBatchResultActivity
import app.ui.AppHelper
import app.ui.DateFormatter
import app.ui.MessageTextFactory

class Text2ImageFragment : Fragment() {

    companion object {
        /**
         * Maps the two known model keys to localized style labels; any other key, including one
         * that differs only in case, gives an empty string.
         */
        fun getModelLabel(context: Context, model: String): String {
            return when (model) {
                "Anime Model" -> context.getString(R.string.anime_style)
                "Art Model" -> context.getString(R.string.art_style)
                else -> ""
            }
        }
    }

    /**
     * When true, a downloaded single image opens the save screen at once. When false, the image is
     * kept in cacheFile with isWaitingSave set until onCoinAdReady opens it.
     */
    private var pendingGenerate = false
    /**
     * Set when a single image starts while the rewarded ad is shown. While true, onAdStateChanged
     * does not recompute the button state.
     */
    private var isAdShown = false
    private lateinit var tvRecall: TextView
    private lateinit var btnCoins: MaterialButton
    private var nativeAd: NativeAd? = null
    /**
     * File the last single-image result was downloaded into; onCoinAdReady opens it only when
     * isWaitingSave is also set.
     */
    private var cacheFile: File? = null
    private var isWaitingSave = false
    /**
     * Set by onUserEarnReward and reset by onRewardChecked on every call, so one reward is counted
     * for one check.
     */
    private var isUserEarnReward: Boolean = false

    private var reqPrompt: String = ""
    /**
     * Each array is parallel to its toggle group: entry i is the value of child i.
     * getSelectedValue and onSamplerSelect rely on this order matching.
     */
    private var modelNames: JSONArray? = null
    private var samplerIndexes: JSONArray? = null
    private var batchSizes: JSONArray? = null
    private var modeNames: JSONArray? = null

    private var adapter: OptionAdapter? = null

    private var style: CategoriesModel.CategoriesDetailStyleModel =
        CategoriesModel.CategoriesDetailStyleModel()
    private val mConfig: Txt2ImgConfig = Txt2ImgConfig()
    /**
     * Keyed by model name. It remembers the last sampler chosen under each model, so switching
     * back to a model restores its sampler.
     */
    private val mRecords: HashMap<String, TxtActionRecord> by lazy { HashMap<String, TxtActionRecord>() }
    private var sampleToggleGroup: MaterialButtonToggleGroup? = null
    private var modelToggleGroup: MaterialButtonToggleGroup? = null
    private var batchToggleGroup: MaterialButtonToggleGroup? = null
    private var modeToggleGroup: MaterialButtonToggleGroup? = null
    /**
     * These lazy views call requireView() on first access, so they must not be read before
     * onCreateView has returned a view.
     */
    private val tvClear: TextView by lazy { requireView().findViewById(R.id.tv_clear) }
    private val tvCount: TextView by lazy { requireView().findViewById(R.id.tv_count) }
    private val etPrompts: EditText by lazy { requireView().findViewById(R.id.et_prompts) }
    private val slStrength: Slider by lazy { requireView().findViewById(R.id.sl_strength) }
    private val btnCreate: MaterialButton by lazy { requireView().findViewById(R.id.btn_create) }
    private val ivCheck: ImageView by lazy { requireView().findViewById(R.id.iv_check) }
    private val tvCoinsTip: TextView by lazy { requireView().findViewById(R.id.tv_coins_tip) }
    private val nftTitleProgressView: NftTitleProgressView by lazy {
        requireView().findViewById(R.id.nftView)
    }
    /**
     * Shows the native ad while a generation started with showAd=true runs; loadingDialog below is
     * the non-cancelable spinner used for every other wait.
     */
    private val progressDialog: TaskProgressDialog by lazy {
        TaskProgressDialog(
            requireActivity()
        )
    }
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(requireContext()).apply { setCancelable(false) } }
    private val generator: Txt2ImgTask by lazy { Txt2ImgTask(requireContext()) }
    /**
     * Last state computed by updateButtonState. It is null before the first computation, and the
     * click and reward handlers treat null as UNKNOWN.
     */
    private var buttonState: CreateButtonState? = null

    private fun clearDialogs() {
        // Either dialog may be the one showing, so both are dismissed.
        progressDialog.dismiss();loadingDialog.dismiss()
    }

    private fun setAdShown(value: Boolean) {
        isAdShown = value
    }

    private fun setPendingGenerate(value: Boolean) {
        pendingGenerate = value
    }

    private fun setNativeAd(ad: NativeAd) {
        nativeAd = ad
    }

    private fun setCacheFile(file: File?) {
        cacheFile = file
    }

    private fun setWaitingSave(value: Boolean) {
        isWaitingSave = value
    }

    /**
     * Passes the model's prompt config as a JSON string; the chosen style comes back in
     * onActivityResult under request code 6.
     */
    private fun openPromptsGallery(obj: JSONObject) {
        val intent = Intent(context, PromptsGalleryActivity::class.java)
        intent.putExtra("AI_MODUL_PROMPTS_RESPONES", obj.toString())
        startActivityForResult(intent, 6)
    }

    /**
     * Must run after the toggle groups are assigned in onViewCreated. Each section reads one array
     * from the txt2img remote config and binds it to its group before adding the listener.
     */
    private fun setupGroups() {
        val config = modelConfig
        // 1. 模型
        adapter = context?.let { OptionAdapter(it) }
        // With no remote config, every array stays null and the selected* getters fall back to
        // "Anime Model", "1" and "Euler a".
        modelNames = config?.optJSONArray("model_name")
        adapter?.bindModelOptions(requireContext(), modelNames, modelToggleGroup)
        modelToggleGroup?.addOnButtonCheckedListener { group, v, e -> onModelChecked(group, v, e) }
        // 2. 采样群
        samplerIndexes = config?.optJSONArray("sampler_index")
        adapter?.bindOptions(samplerIndexes, sampleToggleGroup)
        sampleToggleGroup?.addOnButtonCheckedListener { group, v, e -> onSamplerRecordChanged(group, v, e) }
        // 3. 批量
        batchSizes = config?.optJSONArray("batch")
        adapter?.bindOptions(batchSizes, batchToggleGroup)
        batchToggleGroup?.addOnButtonCheckedListener { group, v, e -> onBatchChecked(group, v, e) }
        // 4. 模式
        modeNames = JSONArray().apply {
            put(context?.resources?.getString(R.string.txt2img_mode_normal) ?: "Normal");put(
            context?.resources?.getString(R.string.txt2img_mode_double_steps) ?: "2x Steps"
        )
        };modeToggleGroup?.getChildAt(0)?.performClick();modeToggleGroup?.addOnButtonCheckedListener { group, v, e ->
            onModeChecked(
                group,
                v,
                e
            )
        }
        // 5. 余额显示
        updateCoinsLabel()
    }

    /**
     * When no sampler is remembered for the newly checked model, the first model gets sampler
     * child 0, and any later model gets child 2 if at least three samplers exist. For example,
     * model index 1 with four samplers clicks the third; with two samplers nothing is clicked.
     */
    private fun onModelChecked(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
        if (isChecked) {
            val index = indexOfChild(group, checkedId)
            // selectedModel already reflects the new check, so this looks up the record of the
            // model just chosen.
            val sampler = mRecords[selectedModel]?.sampler ?: ""
            if (sampler.isEmpty()) {
                // no sampler remembered for this model: pick a default one
                sampleToggleGroup?.let {
                    if (index > 0 && it.childCount >= 3) {
                        // performClick fires onSamplerRecordChanged, which stores this default for
                        // the current model.
                        it.getChildAt(2).performClick()
                    } else if (index == 0) {
                        it.getChildAt(0).performClick()
                    }
                }
            } else {
                onSamplerSelect(sampler)
            }
        }
    }

    /**
     * Stores the sampler name at the checked button's index under the currently selected model,
     * creating the record on first use.
     */
    private fun onSamplerRecordChanged(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
        if (isChecked) {
            val model = selectedModel
            val record = mRecords[model] ?: TxtActionRecord()
            record.sampler = samplerIndexes?.getString(indexOfChild(group, checkedId)) ?: ""
            mRecords[model] = record
        }
    }

    private fun onBatchChecked(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
        if (isChecked) {
            // Batch size changes requiredCoins, so the button state and text are recomputed.
            updateButtonState(isAdReady)
        }
    }

    private fun onModeChecked(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
        if (isChecked) {
            // Mode doubles the coin cost, so the button state is recomputed.
            updateButtonState(isAdReady)
        }
    }

    private fun onClearPromptClicked(view: View) {
        etPrompts.setText("")
    }

    private fun onRecallClicked(view: View) {
        // Uses the cached per-model config when present; otherwise requestModelData fetches it,
        // caches it and then opens the gallery.
        val model = selectedModel
        val obj = RemoteConfig.instance.getModelConfig(model)
        if (obj == null) {
            requestModelData(model)
        } else {
            openPromptsGallery(obj)
        }
    }

    private fun onOpenStore(view: View) {
        IabActivity.start(context)
    }

    private fun onNftProgressClicked(view: View) {
        AppRouter.getInstance().getNavigator()?.openPro(this)
    }

    /**
     * Reads the locally stored balance on every access; requestCoins is what refreshes it from the
     * server.
     */
    private val coinCount: Int
        get() = CoinManager.getInstance().loadCoins()

    private val isDoubleSteps: Boolean
        get() = selectedMode == 1

    private val isAdReady: Boolean
        get() = AdManager.getInstance().isRewardReady()

    private val modelConfig: JSONObject?
        get() = RemoteConfig.instance.getTxt2img()

    /**
     * Equals batch × (2 for 2x Steps, else 1) × 2. Batch 4 with 2x Steps costs 4×2×2 = 16; batch 1
     * in normal mode costs 2.
     */
    private val requiredCoins: Int
        get() = selectedBatch.toInt() * (if (isDoubleSteps) 2 else 1) * 2

    private val selectedModel: String
        get() {
            // get selection
            return getSelectedValue(modelNames, modelToggleGroup, "Anime Model")
        }

    private val selectedBatch: String
        get() {
            // get selection
            return getSelectedValue(batchSizes, batchToggleGroup, "1")
        }

    private val selectedSampler: String
        get() {
            // get selection
            return getSelectedValue(samplerIndexes, sampleToggleGroup, "Euler a")
        }
    /**
     * Index of the checked mode button, or -1 with no group or no checked button, since no child's
     * id matches the unchecked id.
     */
    private val selectedMode: Int
        get() {
            return modeToggleGroup?.let { indexOfChild(it, it.checkedButtonId) } ?: -1
        }

    /**
     * Returns the array entry at the checked child's index, or the default when the array or group
     * is missing or nothing is checked. The array needs at least as many entries as the group has
     * children.
     */
    private fun getSelectedValue(
        array: JSONArray?,
        group: MaterialButtonToggleGroup?,
        defaultValue: String
    ): String {
        if (array != null && group != null) {
            val index = indexOfChild(group, group.checkedButtonId)
            if (index != -1) {
                return array.getString(index)
            }
        }
        return defaultValue
    }

    /**
     * Linear scan by view id; returns -1 when no child has the id.
     */
    private fun indexOfChild(group: ViewGroup, id: Int): Int {
        for (i in 0 until group.childCount) {
            if (group.getChildAt(i).id == id) {
                return i
            }
        }
        return -1
    }

    /**
     * The display is capped at 500, so a count of 620 shows "500/500".
     */
    private fun formatPromptCount(count: Int): String {
        return "${minOf(count, 500)}/500"
    }

    /**
     * Clicks each button whose array entry equals the name. An empty or unknown name leaves the
     * selection unchanged. The click also records the sampler for the current model through
     * onSamplerRecordChanged.
     */
    private fun onSamplerSelect(sampler: String) {
        if (sampler.isNotEmpty()) {
            samplerIndexes?.let { array ->
                for (i in 0 until array.length()) {
                    if (array.get(i) == sampler) {
                        sampleToggleGroup?.get(i)?.performClick()
                    }
                }
            }
        }
    }

    /**
     * Flips the watch-ad checkbox and persists it. Once isUserManualClicked holds,
     * applyButtonState and onViewCreated restore it from shouldShowAd instead of defaulting to
     * checked.
     */
    private fun toggleAdCheck() {
        ivCheck.isSelected = !ivCheck.isSelected
        AppHelper.saveFirstRunFlags(requireContext(), ivCheck.isSelected)
    }

    private fun requestCoins(callback: CoinsCallback) {
        SdApi.requestCoins(requireContext(), callback)
    }

    /**
     * isHaveProgress means a dialog is up and must be dismissed when the call ends. isPayReady
     * means this refresh follows a reward and should continue into generation.
     */
    private fun createCoinCallback(isHaveProgress: Boolean, isPayReady: Boolean): CoinsCallback =
        object : CoinsCallback() {
            override fun onFailure(reason: String?) {
                Logger.debug("onResponseFailed: $reason")
                if (isHaveProgress) {
                    clearDialogs()
                }
            }

            // The batch path compares the server's coin count with requiredCoins; batch 2 in
            // normal mode needs 4. The button state and balance text refresh whether or not
            // generation started.
            override fun onCoinsReceived(coins: Int) {
                var hideDialog = isHaveProgress
                if (isPayReady) {
                    setPendingGenerate(true)
                    if (mConfig.batch >= 2) {
                        if (coins >= requiredCoins) {
                            startGeneration()
                        } else {
                            Toast.makeText(
                                context,
                                getString(R.string.txt2img_insufficient_coins),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        // The single image shows loadingDialog. hideDialog is cleared so the
                        // dialog stays up until generate's completion or failure dismisses it.
                        generate(false)
                        hideDialog = false
                    }
                }
                updateButtonState(isAdReady)
                updateCoinsText()
                if (hideDialog) {
                    clearDialogs()
                }
            }
        }

    /**
     * Batches above 1 clear pendingGenerate and hand mConfig to the batch screen with false. A
     * single image generates with the native-ad progress dialog.
     */
    private fun startGeneration() {
        if (mConfig.batch > 1) {
            pendingGenerate = false
            TxtBatchResultActivity.launch(requireActivity(), mConfig, false)
        } else {
            generate()
        }
    }

    private fun updateCoinsText() {
        btnCoins.text = DateFormatter.formatNumber(coinCount)
        // Also refreshes the progress view, which is shown next to the balance.
        nftTitleProgressView.refresh()
    }

    /**
     * Maps the four states to button text, tip text and visibility. Only COIN_AD_READY shows the
     * checkbox. The 24dp and 20dp sizes are converted to pixels for the styled text builders.
     */
    private fun applyButtonState(state: CreateButtonState) {
        val context = requireContext()
        val createTextSize = DisplayMetrics.dpToPx(context, 24f)
        val tipTextSize = DisplayMetrics.dpToPx(context, 20f)
        val needCoins = requiredCoins

        when (state) {
            CreateButtonState.COIN_AD_READY -> {
                tvCoinsTip.visibility = View.VISIBLE
                ivCheck.visibility = View.VISIBLE
                // Until the user has toggled the checkbox by hand, it defaults to checked.
                if (AppHelper.isUserManualClicked(context)) {
                    ivCheck.isSelected = AppHelper.shouldShowAd(context)
                } else {
                    ivCheck.isSelected = true
                }
                btnCreate.text = MessageTextFactory.buildRemainingText(context, needCoins)
                tvCoinsTip.text = MessageTextFactory.buildPremiumText(context)
            }

            CreateButtonState.NO_COIN_AD_READY -> {
                btnCreate.text = MessageTextFactory.buildAmountText(
                    context,
                    needCoins,
                    createTextSize,
                    tipTextSize
                )
                tvCoinsTip.visibility = View.VISIBLE
                ivCheck.visibility = View.GONE
                tvCoinsTip.text = MessageTextFactory.buildUpgradeText(context)
            }

            CreateButtonState.COIN_NO_AD -> {
                tvCoinsTip.visibility = View.INVISIBLE
                ivCheck.visibility = View.GONE
                btnCreate.text = MessageTextFactory.buildRemainingText(context, needCoins)
            }

            CreateButtonState.NO_COIN_NO_AD -> {
                btnCreate.text = MessageTextFactory.buildImageCountText(
                    context,
                    createTextSize,
                    tipTextSize
                )
                tvCoinsTip.visibility = View.VISIBLE
                ivCheck.visibility = View.GONE
                tvCoinsTip.text = getString(R.string.txt2img_free_flash_speed)
            }

            CreateButtonState.UNKNOWN -> {
                Logger.error("Button state error: unknown error.")
            }

        }
    }

    /**
     * Runs after a reward for single-image jobs. In COIN_AD_READY, an image already waiting in
     * cacheFile opens the save screen and the flags are cleared. Otherwise pendingGenerate is set,
     * so the running download opens the screen when it finishes. In NO_COIN_AD_READY, coins are
     * refreshed and generation continues through createCoinCallback(true, true).
     */
    private fun onCoinAdReady() {
        when (buttonState ?: CreateButtonState.UNKNOWN) {
            CreateButtonState.COIN_AD_READY -> {
                Log.i("Text2ImageClose------------>", "COIN_AD_READY")
                if (isWaitingSave && cacheFile != null) {
                    isWaitingSave = false
                    isAdShown = false
                    Log.i("Text2Image  Check2--->", isAdShown.toString())
                    requestCoinUpdate()
                    SaveImageActivity.launcher.open(requireActivity(), cacheFile!!, null, true)
                } else {
                    pendingGenerate = true
                }
            }

            CreateButtonState.NO_COIN_AD_READY -> {
                Log.i("Text2ImageClose------------>", "NO_COIN_AD_READY")
                requestCoins(createCoinCallback(true, true))
            }

            else -> {}
        }
    }

    /**
     * Called by the host when the ad state changes. It is skipped while isAdShown holds, so the
     * button does not change during an ad tied to a running generation.
     */
    fun onAdStateChanged() {
        Log.i("Text2Image  Check--->", isAdShown.toString())
        if (!isAdShown) {
            Log.i("Text2Image------------>", "广告状态发生改变")
            updateButtonState(isAdReady)
        }
    }

    private fun onGenerateClicked() {
        val prompts = etPrompts.text.toString()
        // An empty prompt returns before mConfig is touched, leaving the previous configuration in
        // place.
        if (prompts.isEmpty()) return
        val batch = selectedBatch.toInt()
        mConfig.model_name = selectedModel
        mConfig.prompts = prompts
        mConfig.negative_prompts = ""
        // The 20 applies only when the remote config object is absent; otherwise the config's
        // steps value is used.
        mConfig.steps = modelConfig?.optInt("steps") ?: 20
        mConfig.cfg_scale = slStrength.value.toString()
        mConfig.sampler_index = selectedSampler
        mConfig.double_steps = isDoubleSteps
        mConfig.batch = batch
        when (buttonState ?: CreateButtonState.UNKNOWN) {
            CreateButtonState.COIN_AD_READY -> {
                // With the watch-ad checkbox set, a batch opens the batch screen with true. A
                // single image with the ad provider returning AD_OK generates under the loading
                // dialog with pendingGenerate false, so the image waits for the reward path. Any
                // other ad state falls back to a coin-paid generation.
                if (ivCheck.isSelected) {
                    if (mConfig.batch > 1) {
                        TxtBatchResultActivity.launch(requireActivity(), mConfig, true)
                    } else {
                        val adState = AdManager.getInstance().initCurrentProvider()
                        if (adState == AdLoadState.AD_OK) {
                            generate(false);pendingGenerate = false;isAdShown = true
                            Log.i("Text2Image  Check0---->", isAdShown.toString())
                        } else {
                            pendingGenerate = true
                            startGeneration()
                        }
                    }
                } else {
                    // Checkbox cleared: pay with coins and open the result as soon as it
                    // downloads.
                    pendingGenerate = true
                    startGeneration()
                }
            }

            CreateButtonState.NO_COIN_AD_READY -> {
                // This branch only starts the ad; generation continues in onUserEarnReward and
                // onRewardChecked. The user is told when the ad is not ready.
                val adState = AdManager.getInstance().initCurrentProvider()
                if (adState != AdLoadState.AD_OK) {
                    Toast.makeText(context, R.string.txt2img_ad_not_ready, Toast.LENGTH_SHORT)
                        .show()
                }
            }

            CreateButtonState.COIN_NO_AD -> {
                pendingGenerate = true
                startGeneration()
            }

            // Neither coins nor a usable ad: the store opens instead.
            CreateButtonState.NO_COIN_NO_AD -> IabActivity.start(context)
            else -> {}
        }
    }

    /**
     * Called by the host after the ad ends. If a reward was earned, a batch shows the loading
     * dialog and refreshes coins with isPayReady true, which reaches the batch branch of
     * onCoinsReceived; a single image goes to onCoinAdReady. Without a reward, a message is shown.
     */
    fun onRewardChecked() {
        if (isUserEarnReward) {
            if (mConfig.batch > 1) {
                Log.i("Text2Image------------>", "大于1了走这里了")
                loadingDialog.show();requestCoins(createCoinCallback(true, isUserEarnReward))
            } else {
                onCoinAdReady()
            }
        } else {
            Toast.makeText(
                context,
                getString(R.string.txt2img_insufficient_coins),
                Toast.LENGTH_SHORT
            ).show()
        };isUserEarnReward = false
    }

    fun onUserEarnReward() {
        // Logs the previous value, then sets the flag for the next onRewardChecked.
        Log.i("Text2Image------------>", "userEarnReward" + isUserEarnReward);isUserEarnReward = true
    }

    /**
     * Request 6 is the prompts gallery: its returned style fills the prompt and selects its
     * sampler. Request 200 forwards the result's data URI to CreateNftActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 6) {
            if (data != null) {
                style =
                    data.getSerializableExtra("TEXT2IMAGE_STYLE") as CategoriesModel.CategoriesDetailStyleModel
                Logger.debug("text2ImageStyle--->" + style.prompt);etPrompts.setText(style.prompt);onSamplerSelect(
                style.sampler_index
            )
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            if (data != null) {
                CreateNftActivity.startCreateNft(requireActivity(), data.data)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_txt2img_impls, container, false)
    }

    override fun onResume() {
        // A refresh with both callback flags false only updates the button state and balance text.
        super.onResume();requestCoinUpdate()
    }

    /**
     * The toggle groups are assigned before setupGroups reads them. btnCreate stays disabled until
     * the prompt has text.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvRecall = view.findViewById(R.id.tv_recall);btnCoins = view.findViewById(R.id.btn_coins)
        sampleToggleGroup = view.findViewById(R.id.tg_sampler);modelToggleGroup =
            view.findViewById(R.id.tg_model)
        batchToggleGroup = view.findViewById(R.id.tg_batch_size);modeToggleGroup =
            view.findViewById(R.id.tg_mode);setupGroups();tvClear.setOnClickListener {
            onClearPromptClicked(
                it
            )
        }
        slStrength.setLabelFormatter(LabelFormatter { value ->
            Formatter().format("%.1f", value).toString()
        });tvCount.text = formatPromptCount(0);etPrompts.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Text over 500 characters is cut to the first 500. The setText call re-enters
                    // this watcher with length 500, which then enables the button. Pasting 520
                    // characters keeps 500 and puts the cursor at index 499.
                    val len = it.length;tvCount.text = formatPromptCount(len);if (len > 500) {
                    val sub = it.toString().substring(0, 500);etPrompts.setText(sub);etPrompts.setSelection(
                        sub.length - 1
                    )
                } else if (len > 0) {
                    tvClear.visibility = View.VISIBLE;btnCreate.isEnabled = true
                } else {
                    tvClear.visibility = View.INVISIBLE;btnCreate.isEnabled = false
                }
                }
            };override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        };override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        });tvRecall.setOnClickListener { onRecallClicked(it) };btnCreate.isEnabled =
            false;btnCreate.setOnClickListener { onGenerateClicked() };tvCoinsTip.text =
            MessageTextFactory.buildPremiumText(requireContext())
        btnCoins.setOnClickListener { onOpenStore(it) };tvCoinsTip.setOnClickListener {
            toggleAdCheck()
        };ivCheck.setOnClickListener { toggleAdCheck() }
        // Same checkbox rule as applyButtonState, applied before any state has been computed.
        if (AppHelper.isUserManualClicked(requireContext())) {
            ivCheck.isSelected = AppHelper.shouldShowAd(requireContext())
        } else {
            ivCheck.isSelected = true
        }
        // The native ad is loaded here and kept for the progress dialog; a generate(true) before
        // it loads passes null to the dialog.
        requestCoinUpdate();nftTitleProgressView.setup();nftTitleProgressView.refresh();nftTitleProgressView.setOnClickListener { onNftProgressClicked(it) };AdTracker.loadNativeAd(
            requireContext(),
            object : NativeAd.OnNativeAdLoadedListener {
                override fun onNativeAdLoaded(ad: NativeAd) {
                    setNativeAd(ad)
                }
            })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // When the tab becomes visible, the balance and ad readiness may have changed, so the
        // state is recomputed.
        super.setUserVisibleHint(isVisibleToUser);if (isVisibleToUser) {
            updateButtonState(this.isAdReady)
        }
    }

    /**
     * Examples with the ad ready and 3 coins: batch 2 in normal mode needs 4, and since 4 ≤ 6 the
     * state is NO_COIN_AD_READY. Batch 4 with 2x Steps needs 16 > 6, giving NO_COIN_NO_AD. Without
     * an ad, lacking coins always gives NO_COIN_NO_AD.
     */
    private fun updateButtonState(isVideoAdAvailable: Boolean) {
        updateCoinsText();val needCoins = requiredCoins;val hasCoins = coinCount >= needCoins;buttonState =
            if (isVideoAdAvailable) {
                if (hasCoins) {
                    Log.i("Text2Image------------>", "COIN_AD_READY");CreateButtonState.COIN_AD_READY
                } else if (needCoins > 6) {
                    Log.i("Text2Image------------>", "NO_COIN_NO_AD");CreateButtonState.NO_COIN_NO_AD
                } else {
                    Log.i("Text2Image------------>", "NO_COIN_AD_READY");CreateButtonState.NO_COIN_AD_READY
                }
            } else {
                if (hasCoins) {
                    Log.i("Text2Image------------>", "COIN_NO_AD");CreateButtonState.COIN_NO_AD
                } else {
                    Log.i("Text2Image------------>", "NO_COIN_NO_AD");CreateButtonState.NO_COIN_NO_AD
                }
            };applyButtonState(
            buttonState ?: CreateButtonState.UNKNOWN
        )
    }

    private fun requestCoinUpdate() {
        // A plain refresh: no dialog to clear and no generation to continue.
        requestCoins(createCoinCallback(false, false))
    }

    private fun updateCoinsLabel() {
        btnCoins.text = coinCount.toString()
        // Only logs whether the label was set on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.info("mbCoins-----------> ok Main")
        } else {
            Logger.info("mbCoins-----------> false Main")
        }
    }

    /**
     * Shows the loading dialog. On success, the JSON is parsed and cached in RemoteConfig under
     * the model, so the next recall skips the request, and then the gallery opens. On failure, the
     * dialog is dismissed.
     */
    private fun requestModelData(model: String) {
        val appContext = context
        loadingDialog.show()
        SdApi.requestTxt2ImgCategory(
            appContext!!,
            model,
            object : ResponseCallback<String> {
                override fun onFailure(reason: String) {
                    Logger.debug("requestModelData onResponseFailed: $reason")
                    loadingDialog.dismiss()
                }

                override fun onSuccess(response: String) {
                    val obj = JSONObject(response)
                    RemoteConfig.instance.getModelConfigs().put(model, obj)
                    Logger.debug("requestModelData: $response")
                    loadingDialog.dismiss()
                    openPromptsGallery(obj)
                }
            }
        )
    }

    /**
     * Shows the native-ad dialog or the spinner, clears isWaitingSave and runs the task with
     * mConfig. Only the first returned image is used.
     */
    private fun generate(showAd: Boolean = true) {
        if (showAd) {
            progressDialog.showNativeAd(nativeAd)
        } else {
            loadingDialog.show()
        }
        isWaitingSave = false
        val appContext = context
        generator.start(mConfig, object : TaskCallback {
            override fun onProcessing(images: ArrayList<String>?, progress: Int) {}
            override fun onComplete(images: ArrayList<String>?) {
                if (images!!.size > 0) {
                    val url = images[0]
                    // Only network URLs are downloaded; any other result, or an empty list, just
                    // closes the dialogs.
                    if (URLUtil.isNetworkUrl(url)) {
                        // Each result gets a new cache file, which replaces the one onCoinAdReady
                        // would open.
                        val cacheFile = ImageCache.getInstance().createFile(ProcessType.TXT2IMG)
                        setCacheFile(cacheFile)
                        // Only the download runs on IO; the flags are read and set on the main
                        // thread, as the reward callbacks do.
                        GlobalScope.launch(Dispatchers.Main) {
                            withContext(Dispatchers.IO) { SdApi.downloadFile(url, cacheFile) }
                            // A tab that has left its screen has nothing to open or close; the
                            // image stays in the cache, which the Artwork tab lists.
                            if (!isAdded) return@launch
                            if (cacheFile.exists() && cacheFile.length() > 0) {
                                ImageCache.getInstance().markCacheWritten()
                                // pendingGenerate chooses between opening the save screen now and
                                // holding the file for onCoinAdReady.
                                if (pendingGenerate) {
                                    setWaitingSave(false)
                                    setPendingGenerate(false)
                                    setAdShown(false)
                                    requestCoinUpdate()
                                    Log.i("Text2Image  Check1----->", isAdShown.toString())
                                    SaveImageActivity.launcher.open(
                                        requireActivity(),
                                        cacheFile,
                                        null,
                                        true
                                    )
                                } else {
                                    setWaitingSave(true)
                                }
                            }
                            withContext(Dispatchers.Main) { clearDialogs() }
                        }
                    } else {
                        clearDialogs()
                    }
                } else {
                    clearDialogs()
                }
            }

            override fun onFailure(reason: String?) {
                // The balance is refreshed on failure as well, since the task may have changed it.
                requestCoinUpdate()
                clearDialogs()
                // A non-empty reason is shown as given, except for these two codes, which show the
                // generic no-results message along with an empty or null reason.
                if (!reason.isNullOrEmpty() && reason != "22007" && reason != "22008") {
                    Toast.makeText(appContext, reason, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(appContext, R.string.task_no_results, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
