/*
 * Draws a CardView clipped to a rounded rectangle whose four corner radii come separately from XML
 * attributes, each defaulting to 0 for a square corner. The constructor turns off the card's
 * single shared radius and reads the four dimensions. onDraw then builds the clip path from the
 * current drawing bounds on every draw.
 */
package stable.diffusion.aivata.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import stable.diffusion.aivata.android.R;

/**
 * 圆角卡片
 */
public class RadiusCardView extends CardView {
    public float radiusTopLeft;
    public float radiusTopRight;
    public float radiusBottomRight;
    public float radiusBottomLeft;

    public RadiusCardView(@NonNull Context context) {
        this(context, null);
    }

    public RadiusCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.cardViewStyle);
    }

    public RadiusCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 设置 Radius 为 0
        setRadius(0);
        // getDimension returns pixels, already converted from the attribute's unit.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadiusCardView);
        radiusTopLeft = typedArray.getDimension(R.styleable.RadiusCardView_radiusTopLeft, 0);
        radiusTopRight = typedArray.getDimension(R.styleable.RadiusCardView_radiusTopRight, 0);
        radiusBottomRight = typedArray.getDimension(R.styleable.RadiusCardView_radiusBottomRight, 0);
        radiusBottomLeft = typedArray.getDimension(R.styleable.RadiusCardView_radiusBottomLeft, 0);
        typedArray.recycle();
        // Replaces the card background with a ColorDrawable of the default transparent colour.
        setBackground(new ColorDrawable());
    }

    private RectF getRectF() {
        Rect rect = new Rect();
        // The drawing rect is offset by the current scroll, so the clip follows scrolled content.
        this.getDrawingRect(rect);
        return new RectF(rect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        //通过 Path 来裁剪 Canvas
        Path path = new Path();
        RectF rectF = getRectF();
        // Path.addRoundRect takes x and y radius pairs clockwise from the top-left. Both values of
        // each pair are equal, so every corner is a circular arc. Example: radiusTopLeft 24 with
        // the rest 0 gives a 24 px arc at the top-left and square corners elsewhere.
        float[] radii = new float[]{
                radiusTopLeft, radiusTopLeft,       // top left
                radiusTopRight, radiusTopRight, // top right
                radiusBottomRight, radiusBottomRight, // bottom right
                radiusBottomLeft, radiusBottomLeft  // bottom left
        };
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        // Clipping before super.onDraw limits the card's own drawing to the rounded shape.
        canvas.clipPath(path, Region.Op.INTERSECT);
        super.onDraw(canvas);
    }
}
