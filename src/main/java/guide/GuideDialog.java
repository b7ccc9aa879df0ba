/*
 * Lays a dimmed, full-window view over the activity's decor view, with rounded and optionally
 * blurred holes cut around chosen views, and places an inflated bubble layout beside each one.
 * show measures each step's target in window coordinates and stores the padded rectangle in the
 * step for the Shade to punch out. It then places and starts the bubble, and attaches the overlay
 * last. The Shade reads the very list that addStep fills. Calling show or dismiss again does
 * nothing.
 */
package guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import bubble.BubbleEffect;
import effects.StepEffect;

/**
 * A first-run guide laid over the activity: the screen is dimmed except around each step's view,
 * and each step's bubble layout is shown beside its view. All steps show at once. While it is not
 * cancelable, touches pass through to the activity (which dismisses it); otherwise a touch on it
 * dismisses it.
 */
public class GuideDialog {
    private final Activity activity;
    private final List<Step> steps = new ArrayList<>();
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private FrameLayout overlay;

    public GuideDialog(Activity activity) {
        this.activity = activity;
    }

    public GuideDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public GuideDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public GuideDialog addStep(int viewId, int layoutId, StepEffect effect, BubbleEffect shape) {
        steps.add(new Step(viewId, layoutId, effect, shape));
        return this;
    }

    public boolean isShowing() {
        return overlay != null;
    }

    public void show() {
        // A second show while the overlay is attached returns at once, so bubbles are never added
        // twice.
        if (overlay != null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        float density = activity.getResources().getDisplayMetrics().density;
        overlay = new Shade(activity, density, steps);
        // The overlay consumes clicks and dismisses itself only when both flags are true.
        // Otherwise it has no listener, and touches fall through to the views beneath.
        if (cancelable && canceledOnTouchOutside) {
            overlay.setOnClickListener(v -> dismiss());
        }
        int[] at = new int[2];
        for (Step step : steps) {
            View target = activity.findViewById(step.viewId);
            // Cleared first, so a step whose view has since gone or is hidden is not cut out using
            // a rectangle from an earlier show.
            step.lit = null;
            if (target == null || target.getVisibility() != View.VISIBLE) continue;
            target.getLocationInWindow(at);
            RectF lit = new RectF(at[0], at[1], at[0] + target.getWidth(), at[1] + target.getHeight());
            // A negative inset grows the rectangle by the shape's padding, which is given in dp:
            // dx 8 at density 2 widens each side by 16 px.
            lit.inset(-step.shape.dx * density, -step.shape.dy * density);
            step.lit = lit;
            View bubble = LayoutInflater.from(activity).inflate(step.layoutId, overlay, false);
            bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The bubble is centred on the lit area and clamped at the left edge: centre 200 and
            // bubble width 300 give 200 - 150 = 50, while centre 100 gives 0.
            params.leftMargin = Math.max(0, (int) lit.centerX() - bubble.getMeasuredWidth() / 2);
            int gap = (int) (step.effect.offset * density);
            // A lit area in the upper half gets its bubble below it, otherwise above it. For
            // example, window height 2000 and centre 500 put the bubble's top at lit.bottom plus
            // the gap.
            params.topMargin = lit.centerY() < decor.getHeight() / 2f
                    ? (int) lit.bottom + gap
                    : Math.max(0, (int) lit.top - gap - bubble.getMeasuredHeight());
            overlay.addView(bubble, params);
            step.effect.start(bubble);
        }
        // Added only after every lit area is set, so the first draw already sees all the holes.
        decor.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (overlay == null) return;
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
    }

    private static class Step {
        final int viewId;
        final int layoutId;
        final StepEffect effect;
        final BubbleEffect shape;
        /** The lit area in window coordinates, set when shown; null when the view is not shown. */
        RectF lit;

        Step(int viewId, int layoutId, StepEffect effect, BubbleEffect shape) {
            this.viewId = viewId;
            this.layoutId = layoutId;
            this.effect = effect;
            this.shape = shape;
        }
    }

    /** The dimmed layer with the lit areas cut out of it. */
    private static class Shade extends FrameLayout {
        private final float density;
        private final List<Step> steps;
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        Shade(Context context, float density, List<Step> steps) {
            super(context);
            this.density = density;
            this.steps = steps;
            // FrameLayout otherwise skips onDraw, and no dimming would be drawn.
            setWillNotDraw(false);
            // BlurMaskFilter is applied only in software rendering. The view's own layer also lets
            // CLEAR leave transparent pixels that show the activity, instead of black.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.argb(170, 0, 0, 0));
            for (Step step : steps) {
                if (step.lit == null) continue;
                // The blur radius in dp is scaled to px and quartered: 8 dp at density 2 blurs by
                // 4 px. A radius of 0 or less draws a sharp edge.
                clear.setMaskFilter(step.shape.blurRadius > 0
                        ? new BlurMaskFilter(step.shape.blurRadius * density / 4, BlurMaskFilter.Blur.NORMAL) : null);
                canvas.drawRoundRect(step.lit, step.shape.rx * density, step.shape.ry * density, clear);
            }
        }
    }
}
