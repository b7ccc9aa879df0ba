/*
 * Lets the user paint freehand strokes over the image this ImageView shows. Strokes go into an
 * off-screen bitmap the size of the view, clipped to where the image is displayed, and onDraw lays
 * that bitmap over the image. Finished strokes are kept in order, so undo can clear the buffer and
 * replay the rest, redo can put one back, and the listener learns whether each is possible.
 * enableDrawing must run before the pen setters, getters or any touch, since it creates penPaint.
 * The buffer exists only after a draw with a non-empty image, and undo, redo, clear,
 * setBackgroundColor and getDrawBitmap need it.
 */
package stable.diffusion.aivata.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.LinkedList;

public class DrawingImageView extends AppCompatImageView {
    /**
     * Minimum move in px on either axis before a new point is added to the path.
     */
    private static final float TOUCH_TOLERANCE = 4;
    public Path currentPath;
    public Paint bitmapPaint;
    public Paint penPaint;
    public Canvas drawCanvas;
    public Bitmap drawBitmap;
    public boolean drawingEnabled;
    public float lastX, lastY;
    public int penColor;
    public float penSize;
    /**
     * Finished strokes, oldest first; undo takes from the end.
     */
    public final LinkedList<Stroke> strokes = new LinkedList<>();
    /**
     * Strokes taken off by undo; redo puts the last one back.
     */
    public final LinkedList<Stroke> undoneStrokes = new LinkedList<>();

    public Stroke currentStroke;
    /**
     * Displayed image area in view coordinates, captured when the buffer is made and not updated
     * after; strokes are clipped to it and touches are refused while it is missing or empty.
     */
    public RectF drawBounds;
    public final RectF canvasRect = new RectF();


    public OnDrawStateListener drawStateListener;

    public interface OnDrawStateListener {
        void onStateChanged(boolean canUndo, boolean canRedo);
    }


    public DrawingImageView(Context context) {
        this(context, null);
    }

    public DrawingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        Log.d("DrawingView", "init: ");
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        drawingEnabled=false;
    }

    /**
     * 获取当前图片的实际绘图区域
     */
    public static RectF getImageDisplayBounds(ImageView imageView) {
        // Maps the drawable's bounds through the image matrix into view coordinates; a 1000x800
        // drawable scaled by 0.5 and moved down 100 gives (0, 100, 500, 500). With no drawable the
        // rect is empty.
        RectF resultRect = new RectF();
        Drawable drawable = imageView.getDrawable();

        if (drawable == null) return resultRect;

        Matrix imgMatrix = imageView.getImageMatrix();

        RectF drawableRect = new RectF(drawable.getBounds());
        imgMatrix.mapRect(resultRect, drawableRect);

        return resultRect;
    }

    public final void ensureBuffer() {
        // Runs once; while no image is shown it returns early, and the next onDraw tries again.
        if (drawBitmap != null && drawCanvas != null) return;
        RectF bounds = getImageDisplayBounds(this);
        if (bounds.isEmpty()) return;
        drawBounds = bounds;
        canvasRect.set(0, 0, getWidth(), getHeight());
        drawBitmap = Bitmap.createBitmap((int) canvasRect.width(), (int) canvasRect.height(), Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(drawBitmap);
        invalidate();
    }

    /**
     * Draws the whole path so far again on every call, clipped to the image area.
     */
    public final void drawCurrentPath() {
        if (currentPath == null || drawBounds == null || drawBounds.isEmpty()) return;
        drawCanvas.save();
        drawCanvas.clipRect(drawBounds);
        drawCanvas.drawPath(currentPath, penPaint);
        drawCanvas.restore();
    }

    public Bitmap getDrawBitmap(){
        // Crops the buffer to the displayed image area, so the result has the image's on-screen
        // size rather than its pixel size.
        return Bitmap.createBitmap(drawBitmap, (int) drawBounds.left, (int) drawBounds.top, (int) drawBounds.width(), (int) drawBounds.height());
    }

    public int getDrawPathCount() {
        return strokes.size();
    }

    public int getPenColor() {
        return penPaint.getColor();
    }

    public float getPenSize() {
        return penPaint.getStrokeWidth();
    }

    public void enableDrawing() {
        drawingEnabled=true;
        // A new paint on each call, so pen color and width must be set again after it.
        penPaint = new Paint();
        penPaint.setAntiAlias(true);
        penPaint.setDither(true);
        penPaint.setFilterBitmap(true);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    public void setPenSize(float size) {
        this.penSize = size;
        penPaint.setStrokeWidth(size);
    }

    public void setPenColor(int color) {
        this.penColor = color;
        penPaint.setColor(color);
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        drawCanvas.drawColor(bgColor);
        super.setBackgroundColor(bgColor);
    }

    public void setOnDrawStateListener(OnDrawStateListener listener) {
        this.drawStateListener = listener;
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undoneStrokes.isEmpty();
    }

    public final void notifyStateChanged() {
        if (drawStateListener != null) {
            drawStateListener.onStateChanged(canUndo(), canRedo());
        }
    }

    /**
     * 撤销
     */
    public void undo() {
        Log.d("DrawingView", "undo: recall last path");
        if (strokes.size() > 0) {
            // 清空画布
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Stroke stroke = strokes.removeLast();
            undoneStrokes.add(stroke);
            redrawAll();
        }
        notifyStateChanged();
    }

    /**
     * 重做
     */
    public void redo() {
        if (!undoneStrokes.isEmpty()) {
            Stroke stroke = undoneStrokes.removeLast();
            strokes.add(stroke);
            // Redo does not wipe the buffer; all kept strokes, the restored one included, are
            // painted over what is already there.
            redrawAll();
        }
        notifyStateChanged();
    }

    public final void redrawAll() {
        for (Stroke s : strokes) {
            // Leaves penPaint at the last stroke's color and width; the next press sets the pen
            // values back.
            penPaint.setColor(s.getColor());
            penPaint.setStrokeWidth(s.getWidth());
            drawCanvas.drawPath(s.path, penPaint);
        }
        invalidate();
    }

    /**
     * 清空
     */
    public void clear() {
        // 清空画布
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        strokes.clear();
        undoneStrokes.clear();
        notifyStateChanged();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ensureBuffer();
        if (drawBitmap != null) {
            canvas.drawBitmap(drawBitmap, null,canvasRect, bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!drawingEnabled){
            return false;
        }
        if (drawBounds == null || drawBounds.isEmpty())
            return false;
        float x = event.getX();
        float y = event.getY();

        Log.d("DrawingView", "bound: " + drawBounds + " ,x: " + x + "y:" + y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Once any stroke has ended, restores penColor and penSize, which undo or redo may
                // have changed through redrawAll.
                if (currentStroke != null) {
                    penPaint.setColor(penColor);
                    penPaint.setStrokeWidth(penSize);
                }
                currentPath = new Path();
                currentPath.reset();
                currentPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                drawCurrentPath();
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves outside the image area add nothing, so the path jumps straight to the next
                // point inside it.
                if (drawBounds.contains(x, y)) {
                    float dx = Math.abs(x - lastX);
                    float dy = Math.abs(y - lastY);
                    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                        // The previous point is the control point and the new point is the end.
                        currentPath.quadTo(lastX, lastY, x, y);
                        lastX = x;
                        lastY = y;
                    }
                    drawCurrentPath();
                } else {
                    // 越界
                    Log.d("DrawingView", "onTouchEvent: out of bounds(" + x + "," + y + ")");
                }
                break;

            case MotionEvent.ACTION_UP:
                // Extends the path to the last accepted point and draws it finished before it is
                // stored.
                currentPath.lineTo(lastX, lastY);
                drawCurrentPath();
                // The stroke keeps this Path and the paint's current color and width, so redrawAll
                // can repeat it later.
                currentStroke = new Stroke(currentPath, penPaint.getColor(), penPaint.getStrokeWidth());
                strokes.add(currentStroke);
                // A new stroke drops the undone strokes, so redo cannot lay one over it.
                undoneStrokes.clear();
                // With the path cleared, drawCurrentPath does nothing until the next press.
                currentPath = null;
                notifyStateChanged();
                break;
        }
        invalidate();
        // Returning true keeps the gesture's later events coming to this view.
        return true;
    }

    /**
     * Snapshot of one finished stroke, kept for replay.
     */
    public static class Stroke {
        public Path path;
        public int color;
        public float width;

        public Stroke(Path path, int color, float width) {
            this.path = path;
            this.color = color;
            this.width = width;
        }

        public int getColor() {
            return this.color;
        }

        public float getWidth() {
            return this.width;
        }
    }
}
