/*
 * Wraps a focusable PopupWindow around one inflated layout. The builder inflates the layout, and
 * the popup is dropped below an anchor with offsets.
 */
package popups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup showing one layout next to an anchor view; touching outside closes it.
 */
public class OverflowPopup {
    private final PopupWindow window;

    OverflowPopup(View content) {
        // Measured up front so the height is known before showing. For example, a yOffset of
        // -(anchor height + content height) places the popup above the anchor.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The popup is focusable and outside-touchable, so a touch outside it closes it.
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
    }

    public int getContentHeight() {
        return window.getContentView().getMeasuredHeight();
    }

    /** The offsets are from the anchor's bottom-left corner, as in PopupWindow.showAsDropDown. */
    public void show(View anchor, int xOffset, int yOffset) {
        window.showAsDropDown(anchor, xOffset, yOffset);
    }

    public static class OverflowPopupBuilder {
        private final Context context;
        private int layoutId;

        public OverflowPopupBuilder(Context context) {
            this.context = context;
        }

        public OverflowPopupBuilder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public OverflowPopup build() {
            // Inflated with no parent, so the window's WRAP_CONTENT sizes the root. setLayout must
            // be called first, as the default id 0 names no layout.
            return new OverflowPopup(LayoutInflater.from(context).inflate(layoutId, null));
        }
    }
}
