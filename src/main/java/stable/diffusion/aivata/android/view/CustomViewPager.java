/*
 * A ViewPager whose swiping can be switched off with setNoScroll, while setCurrentItem still
 * changes pages; the scrollTo and setCurrentItem overrides only delegate.
 */
package stable.diffusion.aivata.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    /**
     * When true, the pager neither intercepts nor handles touches, so no page drag can start.
     */
    public boolean noScroll = false;
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        super(context);
    }
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here lets the touch go on to the child views.
        if (noScroll) return false;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (noScroll) return false;
        return super.onTouchEvent(event);
    }

   @Override
   public void setCurrentItem(int item) {
       super.setCurrentItem(item);
   }
}
