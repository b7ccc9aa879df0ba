package app.config

import android.content.res.Resources

/**
 * Colors come back in the order of the calls below, and callers index into this array. getColor is
 * given no theme.
 */
object ColorPalette {
    fun getColors(resources: Resources): IntArray {
        return intArrayOf(
            resources.getColor(2131100315, null),
            resources.getColor(2131100323, null),
            resources.getColor(2131100324, null),
            resources.getColor(2131100325, null),
            resources.getColor(2131100326, null),
            resources.getColor(2131100327, null),
            resources.getColor(2131100328, null),
            resources.getColor(2131100329, null),
            resources.getColor(2131100330, null),

            resources.getColor(2131100316, null),
            resources.getColor(2131100317, null),
            resources.getColor(2131100318, null),
            resources.getColor(2131100319, null),
            resources.getColor(2131100320, null),
            resources.getColor(2131100321, null),
            resources.getColor(2131100322, null)
        )
    }
}
