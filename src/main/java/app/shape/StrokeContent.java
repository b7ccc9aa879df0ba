/*
 * Draws a stroke whose color is animated, with an optional animated color filter. The constructor
 * hands cap, join, miter, opacity, width and dash settings to BaseStrokeContent and registers the
 * color animation with the layer, so the layer drives its progress, while this object listens for
 * changes. draw sets the paint color and filter from their current values before the base class
 * strokes the path.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.animation.content.BaseStrokeContent;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ColorKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ValueCallbackKeyframeAnimation;

import com.airbnb.lottie.model.content.ShapeStroke;

import com.airbnb.lottie.model.layer.BaseLayer;

import com.airbnb.lottie.value.LottieValueCallback;

public class StrokeContent
extends BaseStrokeContent {
    public final String name;
    public final boolean hidden;
    public final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
    public final BaseLayer layer;
    public BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

    public StrokeContent(LottieDrawable lottieDrawable, BaseLayer baseLayer, ShapeStroke shapeStroke) {
        super(lottieDrawable, baseLayer, shapeStroke.getCapType().toPaintCap(), shapeStroke.getJoinType().toPaintJoin(), shapeStroke.getMiterLimit(), shapeStroke.getOpacity(), shapeStroke.getWidth(), shapeStroke.getLineDashPattern(), shapeStroke.getDashOffset());
        this.layer = baseLayer;
        this.name = shapeStroke.getName();
        this.hidden = shapeStroke.isHidden();
        this.colorAnimation = shapeStroke.getColor().createAnimation();
        this.colorAnimation.addUpdateListener(this);
        baseLayer.addAnimation(this.colorAnimation);
    }

    /**
     * STROKE_COLOR replaces the animated color through a value callback. COLOR_FILTER swaps in a
     * new callback animation, first removing the old one from the layer so it stops being updated;
     * a null callback just drops the filter animation.
     */
    @Override
    public <T> void addValueCallback(T property, LottieValueCallback<T> lottieValueCallback) {
        super.addValueCallback(property, lottieValueCallback);
        if (property == LottieProperty.STROKE_COLOR) {
            this.colorAnimation.setValueCallback((LottieValueCallback<Integer>) lottieValueCallback);
        } else if (property == LottieProperty.COLOR_FILTER) {
            if (this.colorFilterAnimation != null) {
                this.layer.removeAnimation(this.colorFilterAnimation);
            }
            if (lottieValueCallback == null) {
                this.colorFilterAnimation = null;
            } else {
                this.colorFilterAnimation = new ValueCallbackKeyframeAnimation(lottieValueCallback);
                this.colorFilterAnimation.addUpdateListener(this);
                this.layer.addAnimation(this.colorFilterAnimation);
            }
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, int parentAlpha) {
        // Hidden strokes draw nothing, though their animations stay registered with the layer.
        if (this.hidden) {
            return;
        }
        // The cast relies on the color property yielding a ColorKeyframeAnimation. Color and
        // filter are set on the shared paint before super.draw, which strokes with that paint.
        this.paint.setColor(((ColorKeyframeAnimation) this.colorAnimation).getIntValue());
        if (this.colorFilterAnimation != null) {
            this.paint.setColorFilter(this.colorFilterAnimation.getValue());
        }
        super.draw(canvas, matrix, parentAlpha);
    }
}
