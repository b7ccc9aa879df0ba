/*
 * Acts as SelectionHelper's callback and turns its range reports into one onRangeChanged call per
 * item, plus one call for the start item flagged fromStart.
 */
package selection;

import java.util.HashSet;
import java.util.Set;

/**
 * Turns a drag range into per-item states: items entering the range take the opposite of the
 * start item's state, items leaving it get back the state they had when the drag began.
 */
public class SelectionTouchListener implements SelectionHelper.Callback {

    public interface Callback {
        boolean isSelected(int position);

        void onRangeChanged(int start, int end, boolean selected, boolean fromStart);

        Set<Integer> getSelection();
    }

    private final Callback callback;
    private Set<Integer> original = new HashSet<>();
    private boolean select = true;

    public SelectionTouchListener(Callback callback) {
        this.callback = callback;
    }

    public void onSelectionStarted(int start) {
        // A copy, so later changes to the live selection do not alter the states restored when
        // items leave the range.
        original = new HashSet<>(callback.getSelection());
        // For example, an unselected start item makes the drag select, and a selected one makes it
        // deselect.
        select = !callback.isSelected(start);
        callback.onRangeChanged(start, start, select, true);
    }

    @Override
    public void onRangeSelected(int start, int end, boolean inRange) {
        for (int i = start; i <= end; i++) {
            callback.onRangeChanged(i, i, inRange ? select : original.contains(i), false);
        }
    }
}
