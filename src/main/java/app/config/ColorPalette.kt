/*
 * Builds the fixed set of sixteen preset colors from app resources, in order from preset_color_1
 * through preset_color_16.
 */
package app.config

import android.content.res.Resources
import stable.diffusion.aivata.android.R

object ColorPalette {
    /**
     * Colors are resolved each call with a null theme, so theme attributes do not affect them; the
     * returned array index matches the preset number minus one, e.g. index 0 holds preset_color_1.
     */
    fun getColors(resources: Resources): IntArray {
        return intArrayOf(
            resources.getColor(R.color.preset_color_1, null),
            resources.getColor(R.color.preset_color_2, null),
            resources.getColor(R.color.preset_color_3, null),
            resources.getColor(R.color.preset_color_4, null),
            resources.getColor(R.color.preset_color_5, null),
            resources.getColor(R.color.preset_color_6, null),
            resources.getColor(R.color.preset_color_7, null),
            resources.getColor(R.color.preset_color_8, null),
            resources.getColor(R.color.preset_color_9, null),

            resources.getColor(R.color.preset_color_10, null),
            resources.getColor(R.color.preset_color_11, null),
            resources.getColor(R.color.preset_color_12, null),
            resources.getColor(R.color.preset_color_13, null),
            resources.getColor(R.color.preset_color_14, null),
            resources.getColor(R.color.preset_color_15, null),
            resources.getColor(R.color.preset_color_16, null)
        )
    }
}
