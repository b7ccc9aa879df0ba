/*
 * A serializable list of category style entries, paired with an integer offset.
 */
package stable.diffusion.aivata.android.model

import java.io.Serializable

class MoreStyleModel : Serializable {
    var offset = 0
    var style_img: ArrayList<CategoriesModel.CategoriesDetailStyleModel> = ArrayList()
}
