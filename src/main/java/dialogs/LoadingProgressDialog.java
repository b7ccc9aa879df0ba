/*
 * A full-screen dialog that shows points progress from CoinManager, a frame animation built from
 * drawable resources, and a title and subtitle with pink highlighted parts. setupWindow, initViews
 * and getLayoutId override hooks of BaseCenterDialog. initViews binds the views of
 * dialog_loading_2, fills them and starts playback, and dismiss pauses playback before closing.
 * After the animation first ends, its listener narrows the frame range once.
 */
package dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoren.kit.view.NftProgressBar;

import androidx.core.content.ContextCompat;
import appstate.CoinManager;

import java.util.ArrayList;

import spans.SpannableBuilder;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.view.FramePlayerView;

/**
 * The reward dialog with the points progress, as the Home promo opens it.
 */
public class LoadingProgressDialog extends BaseCenterDialog {
    public ImageView closeButton;
    public TextView titleText;
    public TextView subtitleText;
    public FramePlayerView framePlayer;
    public NftProgressBar progressBar;
    public TextView progressText;

    /**
     * Always true, so initViews always shows the progress layout.
     */
    public final boolean showProgress = true;

    public LinearLayout progressLayout;


    /**
     * Cleared after the first animation end, so the frame range switch happens once.
     */
    public boolean looping = true;

    public LoadingProgressDialog(Context context) {
        super(context);
    }

    public LoadingProgressDialog(Context context, boolean showProgress) {
        super(context);
    }

    /**
     * Fills the whole screen instead of the base 85% width, keeping the same dim and transparent
     * background.
     */
    @Override
    public void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;


        // On the 0 (no dimming) to 1 (fully dark) scale for the content behind the window.
        params.dimAmount = 0.65f;
        params.gravity = Gravity.CENTER;

        window.setAttributes(params);

        // A transparent window background means only the layout's own drawing shows, without the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void initViews() {
        // Every view comes from dialog_loading_2. findViewById returns null for an id that is not
        // in the layout, and the calls below would then throw.
        framePlayer = findViewById(R.id.framePlayer);
        closeButton = findViewById(R.id.actionClose);
        titleText = findViewById(R.id.title);
        subtitleText = findViewById(R.id.subtitle);
        progressLayout = findViewById(R.id.progress_layout);
        progressText = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progressBar);
        if (showProgress) {
            progressLayout.setVisibility(View.VISIBLE);
            // Blue track and fill drawables replace the bar's default ones.
            progressBar.setBackgroundResource(R.drawable.progress_bar_bg_blue);
            progressBar.setProgressBarDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_bar_drawable_blue));
            // Progress value and text are read from CoinManager once, when the dialog is created.
            int progress = CoinManager.getInstance().getProgressPercent();
            String text = CoinManager.getInstance().getProgressText();
            progressText.setText(text);
            progressBar.setProgress(progress);
        } else {
            progressLayout.setVisibility(View.INVISIBLE);
        }

        Resources resources = getContext().getResources();
        ArrayList<Integer> frames = new ArrayList<>();
        // Looks up drawables nft_26 to nft_154, which is 129 names. getIdentifier returns 0 for a
        // missing name, and those are skipped, so the list holds only existing frames.
        for (int i = 26; i <= 154; i++) {
            String name = "nft_" + i;
            // Example: for i = 26 the name is nft_26, looked up as a drawable in this app's own
            // package.
            int frameResId = resources.getIdentifier(name, "drawable", getContext().getPackageName());
            if (frameResId != 0) {
                frames.add(frameResId);
            }
        }
        // List order is playback order. Index 0 is nft_26 when that resource exists; each missing
        // name shifts the later frames down by one.
        framePlayer.setDrawableRes(frames);

        framePlayer.setAnimationListener(new FramePlayerView.AnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationRepeat() {

            }

            @Override
            public void onAnimationEnd() {
                // On the first end the player is narrowed to range 30–128. Later ends change
                // nothing here.
                if (looping) {
                    looping = false;
                    framePlayer.setFrameRange(30, 128);
                }
            }
        });
        // Started here and paused only by dismiss.
        framePlayer.start();

        Context context = getContext();
        // Highlight color for "10+" in the title and for the tips4 part of the subtitle.
        int color = Color.parseColor("#FF58B7");
        // Example: the title is get_offer_tips1, then "10+" in #FF58B7, then get_offer_tips2, in
        // append order.
        SpannableString title = new SpannableBuilder(context)
                .append(context.getString(R.string.get_offer_tips1))
                .appendColored("10+", color, 0)
                .append(context.getString(R.string.get_offer_tips2))
                .build();

        // Same pattern as the title, with get_offer_tips4 as the coloured middle part.
        SpannableString subtitle = new SpannableBuilder(context)
                .append(context.getString(R.string.get_offer_tips3))
                .appendColored(context.getString(R.string.get_offer_tips4), color, 0)
                .append(context.getString(R.string.get_offer_tips5))
                .build();

        titleText.setText(title);
        subtitleText.setText(subtitle);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the dismiss override below, which pauses playback.
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Stops frame playback along with the dialog. framePlayer is assigned in initViews, so
        // dismiss must not be called before the dialog has been created.
        framePlayer.pause();
        super.dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_loading_2;
    }
}
