/*
 * Shows two bitmaps in one area with a draggable vertical divider: pixels left of the divider come
 * from the left bitmap and pixels right of it from the right one, and each side has a corner
 * label. computeFitRect scales each bitmap to fit and centres it. The two results are kept in
 * leftRect and rightRect until setBitmaps or a size change empties them. The divider's place is
 * the fraction progress over the horizontal span of both rects: onDraw turns it into an x,
 * drawDivider places the handle there, and onTouchEvent drags it only when a press starts inside
 * the handle's hit area.
 */
package stable.diffusion.aivata.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import stable.diffusion.aivata.android.R;

public class CompareView extends View {
    public Bitmap leftBitmap;
    public Bitmap rightBitmap;

    public float handleWidth;
    public float handleHeight;
    public float lineWidth;
    public int handleGravity = Gravity.BOTTOM;
    /**
     * Fitted destination rects of the two bitmaps in view coordinates; when one is empty, onDraw
     * fits it again.
     */
    public final RectF leftRect = new RectF();
    public final RectF rightRect = new RectF();
    /**
     * Set by drawDivider, then grown into the touch target that onTouchEvent tests on a press.
     */
    public final RectF handleRect = new RectF();
    /**
     * Scratch rect reused for both labels in turn.
     */
    public final RectF labelRect = new RectF();
    public float labelMarginX, labelMarginTop, labelHeight, labelWidth;

    public Paint linePaint, textPaint;
    public Bitmap handleBitmap;
    public int labelColor;

    /**
     * Divider place as a fraction from 0 to 1 of the span covered by both images; 0.5 starts it in
     * the middle.
     */
    public float progress = 0.5f;
    public boolean dragging = false;

    public Context context;


    public CompareView(Context context) {
        super(context);
        initPaints(context);
    }

    public CompareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);

    }

    public CompareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Maps a fraction to an x across the span from the leftmost to the rightmost edge of the two
     * rects, clamped to that span; with a span of 100 to 500, 0.5 gives 300 and 1.2 gives 500.
     */
    public final float clampSplitX(float fraction) {
        float start = Math.min(leftRect.left, rightRect.left);
        float endx = Math.max(leftRect.right, rightRect.right);

        float x = start + fraction * (endx - start);

        if (x > endx) return endx;
        if (x < start) return start;

        return x;
    }

    /**
     * Inverse of clampSplitX: with a span of 100 to 500, x = 200 gives 0.25, and a touch left of
     * 100 gives 0.
     */
    public final float xToProgress(float x) {
        float start = Math.min(leftRect.left, rightRect.left);
        float end = Math.max(leftRect.right, rightRect.right);

        float p = (x - start) / (end - start);
        if (p > 1) return 1;
        if (p < 0) return 0;
        return p;
    }


    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }

    public final float spToPx(float sp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp,
                getResources().getDisplayMetrics()
        );
    }


    public final void initPaints(Context context) {
        this.context = context;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Width 0 with FILL_AND_STROKE makes the label backgrounds fill only; drawDivider raises
        // the width for the line and onDraw sets it back.
        linePaint.setStrokeWidth(0);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        lineWidth = dpToPx(2);
        handleWidth = dpToPx(36);
        handleHeight = dpToPx(16);

        float textSize = spToPx(10);
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);


        labelMarginTop = dpToPx(8);
        labelMarginX = dpToPx(12);
        labelWidth = dpToPx(52);
        labelHeight = dpToPx(22);
        labelColor = getResources().getColor(R.color.doubao_blue_600);
    }

    /**
     * 设置左右图
     */
    public void setBitmaps(Bitmap left, Bitmap right) {
        this.leftBitmap = left;
        this.rightBitmap = right;
        // The fit rects belong to the old bitmaps; onDraw computes them again for these.
        leftRect.setEmpty();
        rightRect.setEmpty();
        invalidate();
    }

    /**
     * 等比缩放并居中，使图片完整显示在 View 内
     */
    public final void computeFitRect(RectF dst, Bitmap bmp, int viewW, int viewH) {
        int bw = bmp.getWidth();
        int bh = bmp.getHeight();

        // Each ratio is the share the bitmap must shrink by to fit that axis, and taking the
        // larger one gives 1 - scale = min(viewW / bw, viewH / bh). A 2000x1000 bitmap in a
        // 1000x1000 view gets scale 0.5 and becomes 1000x500 at top 250. A smaller bitmap gets a
        // negative scale and grows until one axis fills the view.
        float scaleH = (float) (bh - viewH) * 1f / bh;
        float scaleW = (float) (bw - viewW) * 1f / bw;
        float scale = Math.max(scaleH, scaleW);
        Log.d("==", "width: " + viewW + " height: " + viewH);
        Log.d("==", "bw: " + bw + " bh: " + bh + " scale: " + scale);
        int w = (int) (bw * (1 - scale));
        int h = (int) (bh * (1 - scale));

        float left = (viewW - w) / 2f;
        float top = (viewH - h) / 2f;

        dst.set(left, top, left + w, top + h);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit rects belong to the old size; onDraw computes them again.
        leftRect.setEmpty();
        rightRect.setEmpty();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (leftBitmap == null || rightBitmap == null) return;

        int w = getWidth();
        int h = getHeight();

        // 计算绘制区域
        if (leftRect.isEmpty()) computeFitRect(leftRect, leftBitmap, w, h);
        if (rightRect.isEmpty()) computeFitRect(rightRect, rightBitmap, w, h);
        // drawDivider leaves the shared paint at lineWidth; it is set back to 0 so a stroke does
        // not widen the label backgrounds.
        linePaint.setStrokeWidth(0);
        float splitX = clampSplitX(progress);
         //左图
        canvas.save();
        // Each side is clipped at splitX, so the label on that side is cut off as the divider
        // crosses it.
        canvas.clipRect(0, 0, splitX, h);
        canvas.drawBitmap(leftBitmap, null, leftRect, null);
        //draw label
        labelRect.left = leftRect.left + labelMarginX;
        labelRect.top = leftRect.top + labelMarginTop;
        labelRect.right = labelRect.left + labelWidth;
        labelRect.bottom = labelRect.top + labelHeight;
        drawLabel(canvas, labelRect, context.getString(R.string.activity_compare_origin));
        canvas.restore();

        //右图
        canvas.save();
        canvas.clipRect(splitX, 0, w, h);
        canvas.drawBitmap(rightBitmap, null, rightRect, null);
        //draw label
        labelRect.right = rightRect.right - labelMarginX;
        labelRect.top = rightRect.top + labelMarginTop;
        labelRect.left = labelRect.right - labelWidth;
        labelRect.bottom = labelRect.top + labelHeight;
        drawLabel(canvas, labelRect, context.getString(R.string.activity_compare_enhance));
        canvas.restore();



        //分割线
        drawDivider(canvas, splitX);
    }

    public final void drawDivider(Canvas canvas, float x) {
        int h = getHeight();
        // The line runs from the higher top to the lower bottom of the two images, not the full
        // view height.
        float endy = Math.max(leftRect.bottom, rightRect.bottom);
        float starty = Math.min(leftRect.top, rightRect.top);
        // 分割线
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(lineWidth);
        canvas.drawLine(x, starty, x, endy, linePaint);

        // Only bottom gravity places the handle: a handleWidth square whose lower edge sits
        // handleHeight above the image bottom.
        if (handleGravity == Gravity.BOTTOM) {
            handleRect.set(x - handleWidth * 0.5f, endy - (handleWidth + handleHeight),
                    x + handleWidth * 0.5f, endy - handleHeight);
        }
        //draw handle
        if (handleBitmap == null)
            handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vector_drawable_compare_handle);
        // The handle bitmap is decoded once and kept; if decoding gives null, no handle is drawn
        // and the next draw tries again.
        if (handleBitmap != null)
            canvas.drawBitmap(handleBitmap, null, handleRect, linePaint);
        // After drawing, the rect grows by 10 px on every side, clamped to the view, so the touch
        // target is larger than the drawn handle.
        handleRect.set(Math.max(handleRect.left - 10, 0), Math.max(handleRect.top - 10, 0),
                Math.min(handleRect.right + 10, getWidth()), Math.min(handleRect.bottom + 10, h));
    }

    public final void drawLabel(Canvas canvas, RectF labelRect, String text) {
        float radius = labelHeight * 0.5f;
        linePaint.setColor(labelColor);
        canvas.drawRoundRect(labelRect, radius, radius, linePaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // top is negative and bottom positive, so half of -(top + bottom) moves the baseline below
        // the centre; with top -12 and bottom 3 the baseline lands 4.5 px below centerY.
        float textBaseLine = (-metrics.top / 2 - metrics.bottom / 2);
        int centery = (int) (labelRect.centerY() + textBaseLine);
        canvas.drawText(text, labelRect.centerX(), centery, textPaint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        Log.d("==", "onTouchEvent x: " + x + " y: " + y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press inside the handle target starts a drag.
                dragging = handleRect.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) setProgress(xToProgress(x));
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
        }
        // Returning false for a press outside the handle makes the framework stop sending that
        // gesture's later events to this view.
        return dragging;
    }

    public void setProgress(float p) {
        // Values outside 0..1 are ignored rather than clamped, and changes under 0.001 skip the
        // redraw.
        if (p < 0 || p > 1) return;
        if (Math.abs(progress - p) < 0.001f) return;
        progress = p;
        invalidate();
    }
}
