/*
 * Custom View that draws only the progress drawable over its background, sized to a width
 * proportional to the stored percentage.
 */
package com.alnoren.kit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar: the background is the track and the progress drawable fills progress percent
 * of the width from the left.
 */
public class NftProgressBar extends View {
    private Drawable progressDrawable;
    private int progress;

    public NftProgressBar(Context context) {
        super(context);
    }

    public NftProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressBarDrawable(Drawable drawable) {
        progressDrawable = drawable;
        invalidate();
    }

    /** 0 to 100. */
    public void setProgress(int progress) {
        // Clamps to 0..100, so 130 becomes 100 and -5 becomes 0; each set redraws.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressDrawable != null) {
            // Integer math: a 300 px wide bar at 45 gives 300 * 45 / 100 = 135 px of fill; at 0
            // nothing shows.
            progressDrawable.setBounds(0, 0, getWidth() * progress / 100, getHeight());
            progressDrawable.draw(canvas);
        }
    }
}
