/*
 * Builds coin-related and image-size labels for the UI. Most are SpannableStrings that mix string
 * resources with an inline coin drawable through SpannableBuilder. Callers either pass the icon
 * size in pixels or get a fixed 24 by 20 dp icon converted by DisplayMetrics.dpToPx.
 */
package app.ui

import android.content.Context
import android.text.SpannableString
import appstate.DisplayMetrics
import androidx.core.content.ContextCompat
import spans.SpannableBuilder
import stable.diffusion.aivata.android.R

object MessageTextFactory {
    /**
     * Text and image appear in the order they are appended: prefix, coin icon, suffix.
     */
    fun buildImageCountText(context: Context, width: Int, height: Int): SpannableString {
        return SpannableBuilder(context)
            .appendText(context.getString(R.string.coin_count_prefix))
            .appendImage(R.drawable.ic_coin, -1, width, height)
            .appendText(context.getString(R.string.coin_count_suffix))
            .build()
    }

    /**
     * For count 5 the result reads the label, then " (5 ", then the coin icon, then ")".
     */
    fun buildAmountText(context: Context, count: Int, width: Int, height: Int): SpannableString {
        return SpannableBuilder(context)
            .appendText(context.getString(R.string.coin_amount_label))
            .appendText(" ($count ")
            .appendImage(R.drawable.ic_coin, -1, width, height)
            .appendText(")")
            .build()
    }

    fun buildRemainingText(context: Context, count: Int): SpannableString {
        // Converts the fixed dp size to pixels for the current display, so the icon scales with
        // screen density.
        val width = DisplayMetrics.dpToPx(context, 24f)
        val height = DisplayMetrics.dpToPx(context, 20f)
        return SpannableBuilder(context)
            .appendText("${context.getString(R.string.coin_remaining_label)} $count ")
            .appendImage(R.drawable.ic_coin, -1, width, height)
            .build()
    }

    fun buildRemainingNoTintText(context: Context, count: Int): SpannableString {
        val width = DisplayMetrics.dpToPx(context, 24f)
        val height = DisplayMetrics.dpToPx(context, 20f)
        return SpannableBuilder(context)
            .appendText("${context.getString(R.string.coin_remaining_no_tint_label)} $count ")
            .appendImage(R.drawable.ic_coin, null, width, height)
            .build()
    }

    fun buildRepairCostText(context: Context, count: Int): SpannableString {
        val width = DisplayMetrics.dpToPx(context, 24f)
        val height = DisplayMetrics.dpToPx(context, 20f)
        return SpannableBuilder(context)
            .appendText("${context.getString(R.string.coin_repair_label)} $count ")
            .appendImage(R.drawable.ic_coin, -1, width, height)
            .build()
    }

    /**
     * Returns plain text rather than a span; for width 512 and height 768 this is the label
     * followed by " 512 * 768".
     */
    fun formatSizeText(context: Context, width: Int, height: Int): String {
        return context.getString(R.string.image_size_label) + " $width * $height"
    }

    /**
     * Uses the two-argument appendImage with a tint color read from resources, and leaves the icon
     * size to SpannableBuilder.
     */
    fun buildPremiumText(context: Context): SpannableString {
        return SpannableBuilder(context)
            .appendText(context.getString(R.string.premium_label))
            .appendImage(R.drawable.ic_coin, ContextCompat.getColor(context, R.color.coin_tint))
            .build()
    }

    /**
     * Joins the two upgrade strings with no separator before the icon is added.
     */
    fun buildUpgradeText(context: Context): SpannableString {
        return SpannableBuilder(context)
            .appendText(context.getString(R.string.upgrade_label_1))
            .appendText(context.getString(R.string.upgrade_label_2))
            .appendImage(R.drawable.ic_coin, ContextCompat.getColor(context, R.color.coin_tint))
            .build()
    }
}
