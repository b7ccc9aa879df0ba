/*
 * Plays a one-shot reveal sequence over a loaded photo. loadImage hands the URL to Glide. When the
 * image is ready, it starts a small 3D tilt of the photo, and a marker slides across the photo in
 * step with the angle. When the tilt ends, runSlideUp raises the panel from below its bottom edge.
 * That step then calls animateExpand, which widens the placeholder to show a text drawable built
 * from the ai_generated string, holds it for 500 ms, then shrinks it again. expandedWidth carries
 * the placeholder's laid-out width between these steps.
 */
package stable.diffusion.aivata.android.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import appstate.DisplayMetrics;
import drawable.TextDrawable;
import stable.diffusion.aivata.android.R;

public class InstagramNftView extends FrameLayout {
    public ImageView photoView;
    public ImageView badgeView;
    public View panelView;
    public ImageView markerView;
    public boolean expanded;
    public ImageView placeholderView;
    public final long animationDelay = 500;
    /**
     * Placeholder width taken from layout on the first rotation, and the width animateExpand grows
     * back to; 0 means not yet recorded.
     */
    public int expandedWidth;

    public InstagramNftView(Context context) {
        super(context);
        this.expanded = false;
        initViews(context);
    }

    public InstagramNftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.expanded = false;
        initViews(context);
    }

    public InstagramNftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.expanded = false;
        initViews(context);
    }


    public void startRotateAnimation() {
        // Read the width before setPlaceholderWidth(0) below shrinks it; later runs keep the first
        // value. If the placeholder has not been laid out yet, this stays 0 and the expand step
        // animates from 0 to 0.
        if (expandedWidth == 0) {
            expandedWidth = placeholderView.getWidth();
        }

        setPlaceholderWidth(0);
        int imageWidth = photoView.getWidth();
        final int padding = DisplayMetrics.dpToPx(getContext(), 0f);
        // Range for the marker's left margin: at the full angle the marker sits padding away from
        // the photo's right edge. Example with padding 0, a 400 px photo and a 40 px marker:
        // contentWidth is 360.
        int contentWidth = imageWidth - (padding * 2) - markerView.getWidth();
        final int startX = padding;
        final int endX = contentWidth ;

        int finalDegree = 8;
        Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(0, finalDegree, true);
        // REVERSE with 3 repeats gives four passes, 0 to 8, 8 to 0, 0 to 8, 8 to 0 degrees, about
        // 3.4 s in all, so the photo and marker end back where they started.
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setDuration(850);
        rotateAnimation.setRepeatCount(3);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains the panel step only after the last pass.
                runSlideUp();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rotateAnimation.setOnRotateDegreesChangeListener(new Rotate3dAnimation.RotateDegreesListener() {
            @Override
            public void onDegreesChanged(float degrees) {
                // move the marker along with the rotation
                FrameLayout.LayoutParams  markerLayoutParams = (FrameLayout.LayoutParams) markerView.getLayoutParams();
                // Maps the angle linearly to a margin: with the numbers above, 4 degrees gives 0 +
                // 0.5 × 360 = 180 px and 8 degrees gives 360 px.
                markerLayoutParams.leftMargin = (int)(startX + ((degrees / finalDegree) * endX));
                markerView.setLayoutParams(markerLayoutParams);
            }
        });
        // Runs on the photo view, so Rotate3dAnimation pivots around the photo's centre.
        photoView.startAnimation(rotateAnimation);
    }

    public final void runSlideUp() {
        // The target is the panel's current bottom margin, read before the start listener
        // overwrites it. Example: margin 16 and a 120 px tall panel animate the margin from -120
        // to 16 in 380 ms.
        float endY = ((FrameLayout.LayoutParams) panelView.getLayoutParams()).bottomMargin;
        final int panelHeight = panelView.getHeight();

        final ValueAnimator valueAnimator = ValueAnimator.ofInt(-panelHeight, (int) endY);
        valueAnimator.setDuration(380);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The label expand step starts only once the panel is in place.
                animateExpand(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) panelView.getLayoutParams();
                // Parks the panel fully below the bottom edge before the first frame, so it slides
                // up from out of view.
                layoutParams.bottomMargin = -panelHeight;
                panelView.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // initViews leaves the panel INVISIBLE, and it is shown on the first frame.
                if (panelView.getVisibility() != View.VISIBLE) {
                    panelView.setVisibility(View.VISIBLE);
                }
                int animatedValue = (int) animation.getAnimatedValue();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) panelView.getLayoutParams();
                layoutParams.bottomMargin = animatedValue;
                panelView.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();
    }

    public final void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates with this view as the parent, so the layout's views become children here and
        // the findViewById calls below find them.
        inflater.inflate(R.layout.instagram_nft_view, this);

        this.photoView = findViewById(R.id.photo);
        this.badgeView = findViewById(R.id.verified);
        this.placeholderView = findViewById(R.id.placeholder);
        this.panelView = findViewById(R.id.panel);
        this.markerView = findViewById(R.id.marker);

        setPlaceholderDrawable(false);
        // Panel and placeholder start hidden; each animation makes its view visible on its first
        // frame.
        panelView.setVisibility(View.INVISIBLE);
        placeholderView.setVisibility(View.INVISIBLE);
    }

    public void loadImage(String imageUrl) {
        Glide.with(getContext())
                .load(imageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on with its normal failure handling; no
                        // animation starts.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Starts the sequence on every successful load; returning false lets Glide
                        // still place the drawable into photoView.
                        startRotateAnimation();
                        return false;
                    }
                })
                .into(this.photoView);
    }

    public final void animateExpand(final boolean expand) {
        final int startWidth;
        final int finalWidth;
        // Expanding sets the label drawable first, while collapsing clears it before the width
        // shrinks.
        if (expand) {
            startWidth = 0;
            finalWidth = expandedWidth;
            setPlaceholderDrawable(false);
        } else {
            startWidth = expandedWidth;
            finalWidth = 0;
            setPlaceholderDrawable(true);
        }
        // Sets the start width at once so no frame shows the old width before the first update.
        setPlaceholderWidth(startWidth);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startWidth, finalWidth);
        valueAnimator.setDuration(500);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the expand run schedules the collapse, 500 ms later, so the pair runs once
                // and does not loop.
                if (expand) {
                    placeholderView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateExpand(false);
                        }
                    }, 500);
                }
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The placeholder stays hidden until the first expand frame and then remains
                // visible, at width 0 after the collapse.
                if (placeholderView.getVisibility() != View.VISIBLE) {
                    placeholderView.setVisibility(View.VISIBLE);
                }
                int animatedValue = (int) animation.getAnimatedValue();
                setPlaceholderWidth(animatedValue);
            }
        });
        valueAnimator.start();
    }

    public final void setPlaceholderDrawable(boolean clearDrawable) {
        if (clearDrawable) {
            // true clears the image; false builds a new TextDrawable from the ai_generated string
            // on each call.
            placeholderView.setImageDrawable(null);
        } else {
            TextDrawable textDrawable = new TextDrawable(getResources(), getResources().getText(R.string.ai_generated));
            placeholderView.setImageDrawable(textDrawable);
        }
    }

    public final void setPlaceholderWidth(int width) {
        ViewGroup.LayoutParams layoutParams = placeholderView.getLayoutParams();
        // Setting the params again requests a new layout, which applies the width.
        layoutParams.width = width;
        placeholderView.setLayoutParams(layoutParams);
    }

}
