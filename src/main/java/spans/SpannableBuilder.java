/*
 * Accumulates text in one SpannableStringBuilder, where each append sets its spans only over the
 * characters it adds, and build copies the result. The overloads all end in appendStyled or the
 * five-argument appendImage, with their defaults filled in.
 */
package spans;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

/**
 * Builds a label from plain, coloured and styled text runs and inline images (a coin icon, for
 * example), in the order they are appended.
 */
public class SpannableBuilder {
    private final Context context;
    private final SpannableStringBuilder text = new SpannableStringBuilder();

    public SpannableBuilder(Context context) {
        this.context = context;
    }

    public SpannableBuilder append(CharSequence part) {
        text.append(part);
        return this;
    }

    public SpannableBuilder appendText(String part) {
        return append(part);
    }

    /**
     * Normal style, so only a colour span is added.
     */
    public SpannableBuilder appendColored(String part, int color) {
        return appendStyled(part, color, Typeface.NORMAL);
    }

    public SpannableBuilder appendColored(String part, int color, int typeface) {
        return appendStyled(part, color, typeface);
    }

    /** typeface is a Typeface style such as Typeface.BOLD. */
    public SpannableBuilder appendStyled(String part, int color, int typeface) {
        int start = text.length();
        text.append(part);
        // The span covers just this run: after "Coins: " (7 characters), appending 100 colours
        // 7..10. Exclusive ends keep later appends unstyled.
        text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (typeface != Typeface.NORMAL) {
            text.setSpan(new StyleSpan(typeface), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpannableBuilder appendIcon(int drawableRes, Integer tint) {
        return appendImage(drawableRes, tint);
    }

    public SpannableBuilder appendImage(int drawableRes, Integer tint) {
        // Sizes of 0 mean the drawable's intrinsic size, and ALIGN_BOTTOM is the default
        // alignment.
        return appendImage(drawableRes, tint, 0, 0);
    }

    public SpannableBuilder appendImage(int drawableRes, Integer tint, int width, int height) {
        return appendImage(drawableRes, tint, width, height, DynamicDrawableSpan.ALIGN_BOTTOM);
    }

    /**
     * A null tint keeps the image's own colours; a width or height of 0 or less takes the image's
     * own size. align is a DynamicDrawableSpan alignment.
     */
    public SpannableBuilder appendImage(int drawableRes, Integer tint, int width, int height, int align) {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        if (tint != null) {
            drawable.setTint(tint);
        }
        // ImageSpan sizes the image by these bounds, so they must be set before the image is
        // shown; the sizes are in pixels.
        drawable.setBounds(0, 0, width > 0 ? width : drawable.getIntrinsicWidth(),
                height > 0 ? height : drawable.getIntrinsicHeight());
        int start = text.length();
        // A single space is the placeholder that the image replaces when drawn.
        text.append(" ");
        text.setSpan(new ImageSpan(drawable, align), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableString build() {
        // A copy, so later appends do not change a label that is already built.
        return new SpannableString(text);
    }
}
