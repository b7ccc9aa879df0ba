/*
 * Sets a bubble's scale to 0 on both axes and animates both back to 1 over 300 ms. It grows from
 * the view's pivot, which defaults to its centre.
 */
package effects;

import android.view.View;

/** The bubble grows in from nothing. */
public class ScaleEffect extends StepEffect {
    public ScaleEffect(float offset) {
        super(offset);
    }

    @Override
    public void start(View bubble) {
        bubble.setScaleX(0f);
        bubble.setScaleY(0f);
        bubble.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }
}
