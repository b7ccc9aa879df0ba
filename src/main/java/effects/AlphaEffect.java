/*
 * Starts a bubble fully transparent and animates its alpha to 1 over 300 ms; the offset is only
 * passed on to StepEffect.
 */
package effects;

import android.view.View;

/** The bubble fades in. */
public class AlphaEffect extends StepEffect {
    public AlphaEffect(float offset) {
        super(offset);
    }

    @Override
    public void start(View bubble) {
        bubble.setAlpha(0f);
        bubble.animate().alpha(1f).setDuration(300).start();
    }
}
