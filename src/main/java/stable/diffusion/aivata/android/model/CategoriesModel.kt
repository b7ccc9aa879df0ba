/*
 * A serializable tree of style categories. Each category has an id, a title and two separate style
 * lists. Each style carries an icon size, a recommend flag, prompts, sampler choices and quality
 * levels.
 */
package stable.diffusion.aivata.android.model

import java.io.Serializable

class CategoriesModel : Serializable {
    var categories: ArrayList<CategoriesDetailModel> = ArrayList()

    class CategoriesDetailModel : Serializable {
        var id = -1
        var title: String = ""
        var styles: ArrayList<CategoriesDetailStyleModel> = ArrayList()
        var style_img:ArrayList<CategoriesDetailStyleModel> = ArrayList()
    }

    class CategoriesDetailStyleModel : Serializable {
        var iconWidth = 0

        var iconHeight = 0

        var recommend = 0

        var id = -1
        var title: String = ""
        var symbol: String = ""
        var icon: String = ""
        var target: String = ""
        var sampler_indexs: ArrayList<String> = ArrayList()
        var sampler_index: String = ""
        /**
         * This field is non-null by default, but each of its four tiers starts as null and needs a
         * null check.
         */
        var levels: LevelsModel = LevelsModel()
        /**
         * Settings that look numeric are stored as strings, so callers must parse them.
         */
        var CLIP_stop_at_last_layers: String = ""
        var cfg_scale: String = ""
        var prompt: String = ""
        var negative_prompt: String = ""
    }

    class LevelsModel : Serializable {
        var high: LevelsDetailModel? = null
        var low: LevelsDetailModel? = null
        var medium: LevelsDetailModel? = null
        var min: LevelsDetailModel? = null
    }

    class LevelsDetailModel : Serializable {
        /**
         * Each tier's values are strings, including steps and denoising strength.
         */
        var steps: String = ""
        var cfg_scale: String = ""
        var denoising_strength: String = ""
        var CLIP_stop_at_last_layers: String = ""
        var display: String = ""
    }
}
