/*
 * Tracks a drag-selection gesture on a RecyclerView and reports changes as inclusive position
 * ranges. startSelection arms it only while it is enabled. From then until the finger lifts, the
 * helper intercepts the touch stream, so the list does not scroll. Each move recomputes the range
 * from the fixed start to the item under the finger and sends only the difference to the callback.
 */
package selection;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag selection over a RecyclerView: after startSelection(position), moving the finger reports
 * the positions that enter or leave the range between the start and the item under the finger.
 */
public class SelectionHelper implements RecyclerView.OnItemTouchListener {

    public interface Callback {
        void onRangeSelected(int start, int end, boolean selected);
    }

    private Callback callback;
    private boolean enabled;
    private boolean active;
    private int start = RecyclerView.NO_POSITION;
    private int end = RecyclerView.NO_POSITION;

    public void setSelectionCallback(Callback callback) {
        this.callback = callback;
    }

    /** The touch listener takes over from a plain callback and also hears where a drag starts. */
    public void setTouchListener(SelectionTouchListener listener) {
        this.callback = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void startSelection(int position) {
        if (!enabled || position == RecyclerView.NO_POSITION) return;
        active = true;
        start = position;
        end = position;
        // A SelectionTouchListener decides the start item's state itself, while a plain callback
        // just gets the start reported as selected.
        if (callback instanceof SelectionTouchListener) {
            ((SelectionTouchListener) callback).onSelectionStarted(position);
        } else if (callback != null) {
            callback.onRangeSelected(position, position, true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning true while active takes the gesture away from the list. The current event is
        // handled here, because RecyclerView sends only the following events to onTouchEvent.
        if (!active) return false;
        onTouchEvent(rv, e);
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!active) return;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
                // Positions outside any child, such as gaps between items or past the last one,
                // are ignored, as are repeats of the current end.
                if (position != RecyclerView.NO_POSITION && position != end) {
                    updateRange(position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting ends the gesture. The range is not cleared, and start and end keep their
                // last values.
                active = false;
                break;
            default:
                break;
        }
    }

    // The start stays in both ranges, so only the two ends can grow or shrink.
    private void updateRange(int newEnd) {
        // For example, start 5, end 8 and new end 3 select 3..4 and deselect 6..8. Start 5, end 3
        // and new end 7 deselect 3..4 and select 6..7.
        int oldMin = Math.min(start, end), oldMax = Math.max(start, end);
        int newMin = Math.min(start, newEnd), newMax = Math.max(start, newEnd);
        end = newEnd;
        // end is updated even without a callback, so the range stays right if one is set later.
        if (callback == null) return;
        if (newMin < oldMin) callback.onRangeSelected(newMin, oldMin - 1, true);
        if (newMin > oldMin) callback.onRangeSelected(oldMin, newMin - 1, false);
        if (newMax > oldMax) callback.onRangeSelected(oldMax + 1, newMax, true);
        if (newMax < oldMax) callback.onRangeSelected(newMax + 1, oldMax, false);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
