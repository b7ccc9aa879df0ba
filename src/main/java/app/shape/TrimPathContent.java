/*
 * Holds the animated start, end and offset of a trim path and passes any change in them on to its
 * listeners. The three animations are registered with the layer, which advances them, and this
 * object listens to each one. setContents does nothing, so consumers read the values through the
 * getters.
 */
package app.shape;

import java.util.ArrayList;
import java.util.List;

import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

import com.airbnb.lottie.model.content.ShapeTrimPath;

import com.airbnb.lottie.model.layer.BaseLayer;

public class TrimPathContent
implements Content,
BaseKeyframeAnimation.AnimationListener {
    public final String name;
    public final boolean hidden;
    public final ShapeTrimPath.Type type;
    public final BaseKeyframeAnimation<?, Float> start;
    public final BaseKeyframeAnimation<?, Float> end;
    public final BaseKeyframeAnimation<?, Float> offset;
    /**
     * Listeners are kept in the order added; duplicates are kept too, and each one gets every
     * change.
     */
    public final List<BaseKeyframeAnimation.AnimationListener> listeners = new ArrayList<BaseKeyframeAnimation.AnimationListener>();

    public TrimPathContent(BaseLayer baseLayer, ShapeTrimPath shapeTrimPath) {
        this.name = shapeTrimPath.getName();
        this.hidden = shapeTrimPath.isHidden();
        this.type = shapeTrimPath.getType();
        this.start = shapeTrimPath.getStart().createAnimation();
        this.end = shapeTrimPath.getEnd().createAnimation();
        this.offset = shapeTrimPath.getOffset().createAnimation();
        // Registering with the layer ties the three values to the layer's progress.
        baseLayer.addAnimation(this.start);
        baseLayer.addAnimation(this.end);
        baseLayer.addAnimation(this.offset);
        this.start.addUpdateListener(this);
        this.end.addUpdateListener(this);
        this.offset.addUpdateListener(this);
    }

    /**
     * Any change in start, end or offset is forwarded to every listener, by index, in the order
     * they were added.
     */
    @Override
    public void onValueChanged() {
        for (int i = 0; i < this.listeners.size(); ++i) {
            this.listeners.get(i).onValueChanged();
        }
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    }

    public void addListener(BaseKeyframeAnimation.AnimationListener animationListener) {
        this.listeners.add(animationListener);
    }

    public BaseKeyframeAnimation<?, Float> getEnd() {
        return this.end;
    }

    public BaseKeyframeAnimation<?, Float> getOffset() {
        return this.offset;
    }

    public BaseKeyframeAnimation<?, Float> getStart() {
        return this.start;
    }

    public ShapeTrimPath.Type getType() {
        return this.type;
    }

    public boolean isHidden() {
        return this.hidden;
    }
}
