/*
 * Plays a list of drawable resources as a looping frame animation. start clears paused and queues
 * FrameLoop on a single background thread. The loop decodes each frame, waits out the rest of
 * frameDelayMs, posts the bitmap to the main thread and advances frameIndex. pause only sets the
 * flag, so the loop stops after the frame in progress. frameIndex is kept across pauses, so
 * playback resumes where it stopped. The repeat and end callbacks run on the background thread,
 * the start callback on the caller's.
 */
package stable.diffusion.aivata.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Range;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.userauth.Logger;

public class FramePlayerView extends AppCompatImageView{
    /**
     * Frames from lower up to, but not including, upper are played; setDrawableRes sets it to the
     * whole list.
     */
    public Range<Integer> frameRange;
    public FrameLoop playbackTask;
    public int frameIndex = 0;
    public long frameDelayMs = 50; // 默认速度
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public AnimationListener animationListener;
    public ArrayList<Integer> drawableResIds;
    public ExecutorService executor;
    public boolean paused = true;
    /**
     * Held by the loop for each whole frame step, the sleep included.
     */
    public final Object lock = new Object();
    public FramePlayerView(Context context) {
        super(context);
        init(context);
    }

    public FramePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FramePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final Bitmap decodeFrame(int drawableResId) {
        return BitmapFactory.decodeResource(getResources(), drawableResId);
    }

    public final void init(Context context) {
        executor = Executors.newSingleThreadExecutor();
        playbackTask = new FrameLoop();

    }

    public void setFrameRange(int startFrame, int endFrame) {
        // Range throws if startFrame is greater than endFrame, and the indices must fall within
        // the list given to setDrawableRes.
        frameRange = new Range<>(startFrame, endFrame);
    }

    public void start() {
        paused = false;
        if (animationListener != null)
            animationListener.onAnimationStart();
        // On the single thread, a second start while a loop is running queues another run that
        // waits behind the first.
        executor.execute(playbackTask);
    }

    public void pause() {
        paused = true;
    }

    public interface AnimationListener {
        public void onAnimationRepeat(); // 循环回到首帧时回调
        public void onAnimationStart(); // 开始播放时回调
        public void onAnimationEnd(); // 播放到最后一帧时回调
    }

    public void setAnimationListener(AnimationListener listener) {
        this.animationListener = listener;
    }

    public void setDrawableRes(ArrayList<Integer> list) {
        this.drawableResIds = list;
        if (list != null && list.size() > 0) {
            frameRange = new Range<>(0, drawableResIds.size());
            // Shows the frame at the current frameIndex at once, which is 0 unless playback has
            // moved it.
            setImageBitmap(decodeFrame(drawableResIds.get(frameIndex)));
        }
    }

    public class FrameLoop implements Runnable {
        @Override
        public void run() {
            // With no range set, the task returns at once and no frame plays, though
            // onAnimationStart has already been called.
            if (frameRange == null)
                return;

            while (!paused) {
                try {
                    synchronized (lock) {
                        // Past the last frame, wraps to the range start and reports a repeat.
                        if (frameIndex >= frameRange.getUpper()) {
                            frameIndex = frameRange.getLower();
                            if (animationListener != null)
                                animationListener.onAnimationRepeat();
                        }

                        Logger.log("--> start" + frameIndex);
                        long startTime = System.currentTimeMillis();
                        // 加载当前帧
                        final Bitmap bitmap = decodeFrame(drawableResIds.get(frameIndex));
                        long decodeTime = System.currentTimeMillis() - startTime;
                        // Decoding time counts toward the delay: with 50 ms and a 20 ms decode it
                        // sleeps 30 ms, and a 70 ms decode sleeps 0.
                        long sleepTime = Math.max(0, frameDelayMs - decodeTime);
                        Thread.sleep(sleepTime);
                        // The view may only be changed on the main thread, so the bitmap is posted
                        // there.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmap(bitmap);
                            }
                        });
                        // Fires once per pass, after the last frame in the range is posted; the
                        // next step, if still playing, wraps and reports a repeat.
                        if (animationListener != null && frameIndex >= frameRange.getUpper() - 1)
                            animationListener.onAnimationEnd();
                        Logger.log("--> end" + frameIndex);
                        frameIndex++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
