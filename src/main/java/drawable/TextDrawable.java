/*
 * Draws a text label on a semi-transparent black rounded rectangle. Its size is fixed at
 * construction from the text's measured width and the font's line height plus padding. draw places
 * the pill at the top-left of the bounds at that fixed size, so larger bounds leave empty space
 * and smaller ones do not shrink it. Alpha applies to both paints.
 */
package drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A text label on a rounded dark pill, sized to its text (the intrinsic size).
 */
public class TextDrawable extends Drawable {
    public final CharSequence text;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float padding;
    public final int width;
    public final int height;

    public TextDrawable(Resources res, CharSequence text) {
        this.text = text;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, res.getDisplayMetrics()));
        // An alpha of 0xB3 is 179 of 255, about 70% opaque black.
        backgroundPaint.setColor(0xB3000000);
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, res.getDisplayMetrics());
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Text width plus padding on both sides. Example: 100 px of text with 8 dp padding at
        // density 2 (16 px) gives ceil(100 + 32) = 132.
        width = (int) Math.ceil(textPaint.measureText(text, 0, text.length()) + padding * 2);
        // Only one padding is added here, split half above and half below the line. ascent is
        // negative, so descent - ascent is the full line height.
        height = (int) Math.ceil(metrics.descent - metrics.ascent + padding);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A radius of half the height makes the short ends fully round.
        float radius = height / 2f;
        canvas.drawRoundRect(new RectF(bounds.left, bounds.top, bounds.left + width, bounds.top + height), radius, radius, backgroundPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Subtracting the negative ascent puts the top of the text padding/2 below the pill's top
        // edge, which centres the line vertically.
        canvas.drawText(text, 0, text.length(), bounds.left + padding, bounds.top + padding / 2 - metrics.ascent, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the text paint takes the filter; the background keeps its colour.
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the background and the anti-aliased text edges are partly
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
