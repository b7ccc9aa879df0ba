/*
 * Builds a row in code: a title, a horizontal ProgressBar taking the spare width, and a percentage
 * text, all read from CoinManager. setup and refreshProgress only call refresh; the pulse animator
 * is created on the first start and kept for reuse.
 */
package com.alnoren.kit.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import appstate.CoinManager;
import stable.diffusion.aivata.android.R;

/**
 * Title-bar view with the progress of the points toward the next NFT reward (CoinManager), as a
 * bar and a percentage. The screens refresh it when the coins change; start() pulses it while the
 * Artwork tab is selecting, stop() and reset() end that.
 */
public class NftTitleProgressView extends LinearLayout {
    public final ProgressBar progressBar;
    public final TextView progressText;
    /**
     * Public and null until the first start; only one animator is ever built per view.
     */
    public ValueAnimator pulse;

    public NftTitleProgressView(Context context) {
        this(context, null);
    }

    public NftTitleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.t2i_nft_progress);
        addView(title);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // Width 0 with weight 1 gives the bar whatever width the title and text leave.
        addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        progressText = new TextView(context);
        addView(progressText);
    }

    public void setup() {
        refresh();
    }

    public void refresh() {
        progressBar.setProgress(CoinManager.getInstance().getProgressPercent());
        progressText.setText(CoinManager.getInstance().getProgressText());
    }

    public void refreshProgress() {
        refresh();
    }

    public void start() {
        if (pulse == null) {
            // Alpha goes from 1 to 0.4 in 600 ms, then back, without end, until stop or reset.
            pulse = ValueAnimator.ofFloat(1f, 0.4f);
            pulse.setDuration(600);
            pulse.setRepeatMode(ValueAnimator.REVERSE);
            pulse.setRepeatCount(ValueAnimator.INFINITE);
            pulse.addUpdateListener(animation -> setAlpha((float) animation.getAnimatedValue()));
        }
        pulse.start();
    }

    public void stop() {
        if (pulse != null) {
            pulse.cancel();
        }
    }

    public void reset() {
        stop();
        // cancel leaves the alpha where the pulse stopped, for example 0.7, so reset restores full
        // opacity itself.
        setAlpha(1f);
        refresh();
    }
}
