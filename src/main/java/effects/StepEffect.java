/*
 * Base class of the bubble entry effects. It stores a fixed offset and leaves start, which
 * animates a given bubble view, to each subclass.
 */
package effects;

import android.view.View;

/**
 * How a guide step's bubble is placed and brought in: offset is its distance in dp from the
 * highlighted view (below it when the view is in the upper half of the screen, above it otherwise).
 */
public abstract class StepEffect {
    public final float offset;

    protected StepEffect(float offset) {
        this.offset = offset;
    }

    public abstract void start(View bubble);
}
