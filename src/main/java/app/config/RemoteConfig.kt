/*
 * Holds one parsed remote configuration document and answers typed lookups into it for styles,
 * categories, prices, redeem items, ad units and URLs. setConfig must run first; until then, or
 * when a key is missing, most getters fall back to null, an empty value or a fixed default. Style
 * lookups descend from data to styles-client, then to styles or categories, and buildCategories
 * joins both into category models with per-style icon, samplers, target and level details.
 * Per-model txt2img settings are fetched asynchronously into a shared map, and a country code
 * resolved from memory, encrypted prefs, the SIM or registration data drives NFT promo eligibility
 * and redeem points.
 */
package app.config

import android.content.Context
import app.ads.AdProvider
import app.ads.AdUnitModel
import app.ads.AdUtils
import app.diffusion.net.SdApi
import app.ui.ServerUrls
import app.userauth.AuthRequests
import app.userauth.SecurePrefs
import appstate.PrefsStore
import dialogs.LoadingProgressDialog
import app.userauth.Logger
import app.callback.ResponseCallback
import org.json.JSONException
import org.json.JSONObject
import stable.diffusion.aivata.android.model.CategoriesModel.CategoriesDetailModel
import stable.diffusion.aivata.android.model.CategoriesModel.CategoriesDetailStyleModel
import stable.diffusion.aivata.android.model.CategoriesModel.LevelsDetailModel
import stable.diffusion.aivata.android.model.CategoriesModel.LevelsModel
import stable.diffusion.aivata.android.model.RedeemModel
import stable.diffusion.aivata.android.model.StylePrice
import java.net.MalformedURLException
import java.net.URL

class RemoteConfig {
    /**
     * Root object from the last successful setConfig; stays null until one parses.
     */
    private var data: JSONObject? = null
    /**
     * Per-model txt2img configuration keyed by model name, filled only by requestModelConfigs
     * callbacks and handed out mutably by getModelConfigs.
     */
    private val modelConfigs = HashMap<String, JSONObject>()
    /**
     * Resolved country code; an empty value means not yet resolved, so getCountryCode repeats its
     * lookups on the next call.
     */
    private var countryCode: String = ""

    /**
     * The single shared instance lives here and is created when this holder is first touched.
     */
    object SharedHolder {
        val shared: RemoteConfig = RemoteConfig()
    }

    companion object {
        /**
         * Exposed as a static getter for Java callers; every caller gets the same object as
         * SharedHolder.shared.
         */
        @JvmStatic
        val instance: RemoteConfig = SharedHolder.shared
    }

    fun setConfig(cfg: String?) {
        // If parsing fails the exception is only printed and the previously stored configuration
        // stays in place.
        try {
            val json = JSONObject(cfg)
            this.data = json
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun getData(): JSONObject? {
        // Every other lookup starts here; if "data" exists but is not an object, getJSONObject
        // throws and the result is null.
        return if (this.data != null && this.data!!.has("data")) {
            try {
                this.data!!.getJSONObject("data")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    fun getCloudflareBase(): String {
        // Returns "" when the key or the data block is missing.
        return if (this.getData() != null && this.getData()!!.has("cloudflare_base")) {
            try {
                this.getData()!!.optString("cloudflare_base")
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else {
            ""
        }
    }

    fun getStylePrice(): StylePrice {
        // Each price falls back to its default when the block or key is missing: face repair 1,
        // super resolution 2, all others 1.
        val stylePriceObj = this.getData()?.optJSONObject("style-price")
        val faceRepair = stylePriceObj?.optInt("face_repaire", 1) ?: 1
        val superResolution = stylePriceObj?.optInt("super_resolution", 2) ?: 2
        val imageGenerate = stylePriceObj?.optInt("image_generate", 1) ?: 1
        val imageAdditionPrompts = stylePriceObj?.optInt("image_addition_prompts", 1) ?: 1
        val imageDoubleSteps = stylePriceObj?.optInt("image_double_steps", 1) ?: 1
        val imageInpaint = stylePriceObj?.optInt("image_inpaint", 1) ?: 1
        return StylePrice(
            faceRepair,
            superResolution,
            imageGenerate,
            imageAdditionPrompts,
            imageDoubleSteps,
            imageInpaint
        )
    }

    fun getStylesObject(): JSONObject? {
        // Holds the style definitions keyed by style name, each with icon, levels, sampler_indexs
        // and target.
        return if (this.getStylesClient() != null && this.getStylesClient()!!.has("styles")) {
            try {
                this.getStylesClient()!!.getJSONObject("styles")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    fun getCategoriesObject(): JSONObject? {
        // Holds "list" (ordered category names) and "data" (per-category style lists).
        return if (this.getStylesClient() != null && this.getStylesClient()!!.has("categories")) {
            try {
                this.getStylesClient()!!.getJSONObject("categories")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    fun getTxt2img(): JSONObject? {
        return this.getData()?.optJSONObject("txt2img")
    }

    fun getWatermarkRedeem(): RedeemModel {
        // Returns the first redeem item whose itemType is "watermark"; with none, a default
        // watermark model is built.
        for (i in getRedeemItems().indices) {
            val model = getRedeemItems()[i]
            if ("watermark" == model.itemType) {
                return model
            }
        }
        return RedeemModel().createDefaultWatermarkRedeemModel()
    }

    /**
     * Fires one asynchronous request per model name listed under txt2img.model_name; responses
     * arrive later, so getModelConfig may return null until they do.
     */
    fun requestModelConfigs(context: Context) {
        val jsonObject = getTxt2img()
        val models = jsonObject?.optJSONArray("model_name")
        if (models != null) {
            for (j in 0 until models.length()) {
                val modelName = models.getString(j) ?: ""
                // Empty names and names already cached are skipped, so repeating this call only
                // fetches models not yet stored.
                if (modelName.isNotEmpty() && !modelConfigs.containsKey(modelName)) {

                    SdApi.requestTxt2ImgCategory(context, modelName, object : ResponseCallback<String> {
                        override fun onSuccess(response: String) {
                            // A body that is not JSON counts as a failed request.
                            val json = try {
                                JSONObject(response)
                            } catch (e: JSONException) {
                                onFailure(response)
                                return
                            }
                            // Only a body that parses as JSON is cached; failures are just logged
                            // and leave the map unchanged, so a later call retries them.
                            getModelConfigs().put(modelName, json)
                            Logger.debug("requestAiModelConfig: $response")
                        }

                        override fun onFailure(msg: String) {
                            Logger.debug("requestAiModelConfig onResponseFailed: $msg")
                        }
                    })
                }
            }
        }
    }

    /**
     * Returns null when there is no data block, no "styles-client" key, or the value is not an
     * object.
     */
    fun getStylesClient(): JSONObject? {
        return if (this.getData() != null && this.getData()!!.has("styles-client")) {
            try {
                this.getData()!!.getJSONObject("styles-client")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    fun getCategoriesData(): JSONObject? {
        return if (this.getCategoriesObject() != null && this.getCategoriesObject()!!
                .has("data")
        ) {
            try {
                this.getCategoriesObject()!!.getJSONObject("data")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    /**
     * Looks up one category's entry (with "list" and "new" arrays) by name; null name or unknown
     * category gives null.
     */
    fun getCategoryData(category: String?): JSONObject? {
        return if (this.getCategoriesData() != null && this.getCategoriesData()!!
                .has(category)
        ) {
            try {
                this.getCategoriesData()!!.getJSONObject(category)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    /**
     * Elements are read with optString, so non-string entries become their string form and null
     * entries become empty strings.
     */
    fun getListStyles(category: String?): ArrayList<String>? {
        return if (this.getCategoryData(category) != null && this.getCategoryData(category)!!
                .has("list")
        ) {
            try {
                val lst = ArrayList<String>()
                val list = this.getCategoryData(category)!!.getJSONArray("list")
                for (i in 0 until list.length()) {
                    lst.add(list.optString(i))
                }
                lst
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    /**
     * Same shape as getListStyles but reads the category's "new" array.
     */
    fun getNewStyles(category: String?): ArrayList<String>? {
        return if (this.getCategoryData(category) != null && this.getCategoryData(category)!!
                .has("new")
        ) {
            try {
                val lst = ArrayList<String>()
                val list = this.getCategoryData(category)!!.getJSONArray("new")
                for (i in 0 until list.length()) {
                    lst.add(list.optString(i))
                }
                lst
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    fun getStyleObject(style: String?): JSONObject? {
        // A style is present only if it is a key of the styles object; names from category lists
        // that lack a definition give null here.
        return if (this.getStylesObject() != null && this.getStylesObject()!!.has(style)) {
            try {
                this.getStylesObject()!!.getJSONObject(style)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    /**
     * Returns "" when "icon" is present but null, and null when the style or the key is missing.
     */
    fun getStyleIcon(style: String?): String? {
        return if (this.getStyleObject(style) != null && this.getStyleObject(style)!!
                .has("icon")
        ) {
            try {
                this.getStyleObject(style)!!.optString("icon")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    /**
     * Expects levels to map a level name such as "min" or "high" to an object of generation
     * settings.
     */
    fun getStyleLevels(style: String?, levelName: String?): JSONObject? {
        if (this.getStyleObject(style) != null && this.getStyleObject(style)!!.has("levels")) {
            try {
                val levels = this.getStyleObject(style)!!.optJSONObject("levels")
                // levels is null when "levels" is not an object; the !! then throws and the catch
                // turns it into null.
                return if (levels!!.has(levelName)) levels.optJSONObject(levelName) else null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Every field is copied as a string, so numeric values are converted and missing keys become
     * ""; null is returned only when the level itself is absent.
     */
    fun getLevelsDetail(levelName: String, style: String): LevelsDetailModel? {
        val detail = getStyleLevels(style, levelName)
        var levelsDetail: LevelsDetailModel? = null
        if (detail != null) {
            levelsDetail = LevelsDetailModel()
            levelsDetail.steps = detail.optString("steps")
            levelsDetail.cfg_scale = detail.optString("cfg_scale")
            levelsDetail.denoising_strength = detail.optString("denoising_strength")
            levelsDetail.CLIP_stop_at_last_layers = detail.optString("CLIP_stop_at_last_layers")
            levelsDetail.display = detail.optString("display")
        }
        return levelsDetail
    }

    fun getSamplerIndexes(style: String?): ArrayList<String>? {
        return if (this.getStyleObject(style) != null && this.getStyleObject(style)!!
                .has("sampler_indexs")
        ) {
            try {
                val lst = ArrayList<String>()
                val list = this.getStyleObject(style)!!.getJSONArray("sampler_indexs")
                for (i in 0 until list.length()) {
                    lst.add(list.optString(i))
                }
                lst
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    /**
     * Returns "" rather than null when the style or its "target" key is missing.
     */
    fun getStyleTarget(style: String?): String {
        return if (this.getStyleObject(style) != null && this.getStyleObject(style)!!
                .has("target")
        ) {
            try {
                this.getStyleObject(style)!!.optString("target")
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else {
            ""
        }
    }

    /**
     * Concatenates the style lists of all categories in category order; duplicates across
     * categories are kept, and no categories gives an empty list.
     */
    fun getAllStyleNames(): ArrayList<String> {
        val styles = ArrayList<String>()
        val categoryList = getCategoryList()
        // Get all styles field
        if (categoryList != null) {
            for (i in 0 until categoryList.size) {
                val categoryName = categoryList[i]
                val styleList = getListStyles(categoryName)
                if (styleList != null) {
                    styles.addAll(styleList)
                }
            }
        }
        return styles
    }

    /**
     * Unlike getAllStyleNames, returns null when there is no category list, but an empty list when
     * categories exist without "new" entries.
     */
    fun getAllNewStyles(): ArrayList<String>? {
        val styles = ArrayList<String>()
        val categoryList = getCategoryList()
        // Get all styles field
        if (categoryList != null) {

            for (i in 0 until categoryList.size) {
                val categoryName = categoryList[i]
                val styleList = getNewStyles(categoryName)
                if (styleList != null) {
                    for (j in styleList.indices) {
                        styles.add(styleList[j])
                    }
                }
            }
            return styles
        } else {
            return null
        }
    }

    /**
     * Returns null when the categories object, its "list" key, or a valid array is missing.
     */
    fun getCategoryList(): ArrayList<String>? {
        if (getCategoriesObject() != null && getCategoriesObject()!!.has("list")) {
            var categoryList: ArrayList<String>? = null
            try {
                categoryList = ArrayList<String>()


                val list = this.getCategoriesObject()!!.getJSONArray("list")
                for (i in 0 until list.length()) {
                    categoryList.add(list.optString(i))
                }
                return categoryList
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Each array element becomes a model; missing fields default to show false, empty strings and
     * 1 coin, and a non-object element yields an all-default model.
     */
    fun getRedeemItems(): ArrayList<RedeemModel> {
        val redeemItems = ArrayList<RedeemModel>()
        val jsonArray = this.getData()?.optJSONArray("redeem_items")
        if (jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.optJSONObject(i)
                val show = item?.optBoolean("show") ?: false
                val itemType = item?.optString("itemType") ?: ""
                val category = item?.optString("category") ?: ""
                val cardType = item?.optString("cardType") ?: ""
                val coins = item?.optInt("coins", 1) ?: 1
                redeemItems.add(RedeemModel(show, itemType, category, cardType, coins))
            }
        }
        return redeemItems
    }

    fun getUrlDomain(context: Context): String {
        var domain = this.getData()?.optJSONObject("urls")?.optString("domain")
        domain = domain ?: ""
        if (domain.isEmpty()) {
            val authConfigUrl = ServerUrls.getAuthConfigUrl(context)
            try {
                val url = URL(authConfigUrl)
                domain = "${url.protocol}://${url.host}"
            } catch (e: MalformedURLException) {
                // A malformed fallback URL leaves the domain as "".
                e.printStackTrace()
            }
        }
        return domain
    }

    /**
     * Returns an empty list when the config has no "nft_country_blacklist" array.
     */
    fun getNftCountryBlacklist(): ArrayList<String> {
        val nftCountryBlacklistJA = this.getData()?.optJSONArray("nft_country_blacklist")
        val blacklist = ArrayList<String>()
        if (nftCountryBlacklistJA != null) {
            for (i in 0 until nftCountryBlacklistJA.length()) {
                val country = nftCountryBlacklistJA.getString(i)
                blacklist.add(country)
            }
        }
        return blacklist
    }

    /**
     * Shows the promo at most once: the flag is set after showing, and shouldShowNftPromo refuses
     * once it is true.
     */
    fun showNftPromo(context: Context) {
        if (!shouldShowNftPromo(context)) {
            return
        }
        // Since shouldShowNftPromo returned true, this flag reads false here unless prefs changed
        // in between.
        val shown = PrefsStore.getValue(context, "_nft_promo_dialog", false) as Boolean
        val dialog = LoadingProgressDialog(context, shown)
        dialog.show()
        PrefsStore.putValue(context, "_nft_promo_dialog", true)
    }

    /**
     * Requires both that the promo has not been shown and that the country is eligible.
     */
    fun shouldShowNftPromo(context: Context): Boolean {
        val shown = PrefsStore.getValue(context, "_nft_promo_dialog", false) as Boolean
        if (shown) {
            return false
        }
        if (!isPromoEligible(context)) {
            return false
        }
        return true
    }

    /**
     * An unresolved country counts as ineligible; otherwise the code must not appear in the
     * blacklist, compared case-insensitively, so "us" matches "US".
     */
    fun isPromoEligible(context: Context): Boolean {
        val countryCode = getCountryCode(context)
        if (countryCode.isEmpty()) {
            Logger.warn("canShowPromo: country code is empty")
            return false
        }
        val blacklist = this.getNftCountryBlacklist()
        blacklist.forEach {
            if (it.lowercase() == countryCode.lowercase()) {
                return false
            }
        }
        return true
    }

    /**
     * Resolution order is the in-memory value, the encrypted pref, the SIM country, then the
     * registration country; the first non-empty one is cached in memory and, when it comes from
     * the SIM or registration, saved encrypted.
     */
    fun getCountryCode(context: Context): String {
        if (this.countryCode.isNotEmpty()) {
            return this.countryCode
        } else {
            val securePrefCountryCode =
                SecurePrefs.getEncrypted(context, "_nft_country_code", "")
            if (securePrefCountryCode.isNotEmpty()) {
                this.countryCode = securePrefCountryCode
                return securePrefCountryCode
            } else {
                // currently only get the country form sim card
                // if it is null and try get from reg country
                var simCountry = AdUtils.getSimCountry(context)
                simCountry = simCountry ?: ""
                if (simCountry.isNotEmpty()) {
                    SecurePrefs.putEncrypted(context, "_nft_country_code", simCountry)
                    this.countryCode = simCountry
                    return simCountry
                } else {
                    val registeredCountry = getRegisteredCountry(context)
                    if (registeredCountry.isNotEmpty()) {
                        SecurePrefs.putEncrypted(context, "_nft_country_code", registeredCountry)
                        this.countryCode = registeredCountry
                        return registeredCountry
                    }
                }
            }
            // Nothing was found, so memory stays empty and the next call retries every source.
            this.countryCode = ""
            return ""
        }
    }

    fun getRegisteredCountry(context: Context): String {
        val registerData = AuthRequests.getRegisterData(context)
        // Returns "" when there is no registration data or no country in it.
        return registerData?.optString("country", "") ?: ""
    }

    /**
     * Only the first item with itemType "redeem-nft" is used. Example: points
     * {"DEFAULT":3000,"US":4000} gives 4000 for country "us" and 3000 for "fr"; with no such item
     * the result is 5000.
     */
    fun getRedeemPoints(context: Context): Int {
        val countryCode = getCountryCode(context)
        val redeemItems = this.getData()?.optJSONArray("redeem_items")
        if (redeemItems != null && redeemItems.length() > 0) {
            for (i in 0 until redeemItems.length()) {
                val redeemObj = redeemItems.getJSONObject(i)
                if ("redeem-nft" == redeemObj.optString("itemType", "")) {
                    // get default value first
                    val points =
                        redeemObj.optJSONObject("points")?.optInt("DEFAULT", 5000)
                            ?: 5000
                    // then get value from country
                    if (countryCode.length > 0) {
                        val countryObj = redeemObj.optJSONObject("points")
                        // The country is looked up uppercased, and a missing or non-positive entry
                        // yields 0 so the default applies.
                        val countryPoints = countryObj?.optInt(countryCode.uppercase()) ?: 0
                        return if (countryPoints > 0) countryPoints else points
                    }
                    return points
                }
            }
        }
        return 5000
    }

    /**
     * Always returns two entries, AdMob first with an empty app key, then AppLovin; absent config
     * values become empty strings.
     */
    fun getAdProviders(): ArrayList<AdUnitModel> {
        val providers = ArrayList<AdUnitModel>()
        val applovin = this.getData()?.optJSONObject("ad")?.optJSONObject("max")
        val admob = this.getData()?.optJSONObject("ad")?.optJSONObject("admob")
        val playId = admob?.optString("gad_application_identifier") ?: ""
        val admobRewardId = admob?.optString("reward_unit_id") ?: ""
        val admobInterstitialId = admob?.optString("interstitial_unit_id") ?: ""
        val appLovinAppKey = applovin?.optString("applovin_sdk_key") ?: ""
        val appLovinRewardId = applovin?.optString("reward_unit_id") ?: ""
        val appLovinInterstitialId = applovin?.optString("interstitial_unit_id") ?: ""
        providers.add(AdUnitModel(AdProvider.Admob, "", admobRewardId, admobInterstitialId))
        providers.add(
            AdUnitModel(
                AdProvider.AppLovin,
                appLovinAppKey,
                appLovinRewardId,
                appLovinInterstitialId
            )
        )
        return providers
    }

    fun getNativeAdUnitId(): String {
        val native = this.getData()?.optJSONObject("ad")?.optJSONObject("admob")
            ?.optString("native_unit_id")
        // Returns "" when the ad, admob or native_unit_id entry is missing.
        return native ?: ""
    }

    fun getModelConfig(modelName: String): JSONObject? {
        // Null until requestModelConfigs has received a valid response for this model.
        return this.modelConfigs.get(modelName)
    }

    /**
     * Returns the live map, so changes by callers affect every later getModelConfig call.
     */
    fun getModelConfigs(): HashMap<String, JSONObject> {
        return this.modelConfigs
    }

    /**
     * The given categories come first, followed by one model per configured category with all of
     * its styles; returns null only if the combined list is empty.
     */
    fun buildCategories(newCategories: java.util.ArrayList<CategoriesDetailModel>): ArrayList<CategoriesDetailModel>? {
        val styleList = java.util.ArrayList<CategoriesDetailModel>()
        styleList.addAll(newCategories)
        val categoryList = getCategoryList()
        // Get all categories field
        if (categoryList != null) {

            for (i in 0 until categoryList.size) {
                val categoryName = categoryList[i]
                val category = CategoriesDetailModel()
                category.title = categoryName
                val styles = getListStyles(categoryName)
                if (styles != null) {
                    for (j in styles.indices) {
                        val style = CategoriesDetailStyleModel()
                        val styleName = styles[j]
                        style.title = styleName

                        // icon
                        val icon = getStyleIcon(styleName)
                        // Each listed style must define an icon and sampler_indexs; if either
                        // lookup returns null, the !! throws and stops building.
                        style.icon = icon!!
                        // sampler_indexs
                        val sampler_indexs = getSamplerIndexes(styleName)
                        style.sampler_indexs = sampler_indexs!!
                        // target
                        val target = getStyleTarget(styleName)
                        style.target = target

                        // levels
                        val levelModel = LevelsModel()
                        // min
                        levelModel.min = getLevelsDetail("min", styleName)
                        // low
                        levelModel.low = getLevelsDetail("low", styleName)
                        // medium
                        levelModel.medium = getLevelsDetail("medium", styleName)
                        // high
                        levelModel.high = getLevelsDetail("high", styleName)
                        style.levels = levelModel
                        category.styles.add(style)
                    }
                }
                // Categories are added even when they have no styles.
                styleList.add(category)
            }
        }
        return if (styleList.size > 0) styleList else null
    }
}
