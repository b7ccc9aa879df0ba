package com.gyf.immersionbar;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.view.Surface;

import androidx.fragment.app.Fragment;

/**
 * <pre>
 *     Fragment 生命周期代理类
 * </pre>
 */
public class n_2 implements Runnable {
    public l_2 b;
    public r_2 d;
    public d_2 c;
    public int e;

    /**
     * Only an Activity, an androidx Fragment or a platform Fragment creates b. For any other
     * object b stays null and every method below does nothing. The inner DialogFragment checks
     * pick the matching l_2 constructor, since a DialogFragment also passes the Fragment test.
     */
    public n_2(Object object) {
        if (object instanceof Activity) {
            if (b == null) {
                b = new l_2((Activity) object);
            }
        } else if (object instanceof Fragment) {
            if (b == null) {
                if (object instanceof androidx.fragment.app.DialogFragment) {
                    b = new l_2((androidx.fragment.app.DialogFragment) object);
                } else {
                    b = new l_2((Fragment) object);
                }
            }
        } else if (object instanceof android.app.Fragment) {
            if (b == null) {
                if (object instanceof DialogFragment) {
                    b = new l_2((DialogFragment) object);
                } else {
                    b = new l_2((android.app.Fragment) object);
                }
            }
        }
    }

    public l_2 b() {
        return b;
    }

    public void f() {
        if (b != null) {
            b.O();
        }
    }

    /**
     * c and d are cleared together with b. A run() still pending on the decor view then returns
     * early on the null b.
     */
    public void e() {
        c = null;
        d = null;
        if (b != null) {
            b.N();
            b = null;
        }
    }

    /**
     * b.M sees the new configuration before the bar values are recomputed.
     */
    public void d(Configuration newConfig) {
        if (b != null) {
            b.M(newConfig);
            a(newConfig);
        }

    }

    public void c(Configuration configuration) {
        a(configuration);
    }

    /**
     * Does work only when b.H() holds and b.r().O is non-null. The orientation and rotation flags
     * are set now, and the rest runs in run() on a later main-thread message.
     */
    public final void a(Configuration newConfig) {
        if (b != null && b.H()) {
            d = b.r().O;
            if (d != null) {
                Activity activity = b.p();
                if (c == null) {
                    c = new d_2();
                }
                c.i(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                // ROTATION_90 gives b(true)/c(false), ROTATION_270 the reverse, and 0 or 180 gives
                // both false.
                if (rotation == Surface.ROTATION_90) {
                    c.b(true);
                    c.c(false);
                } else if (rotation == Surface.ROTATION_270) {
                    c.b(false);
                    c.c(true);
                } else {
                    c.b(false);
                    c.c(false);
                }
                activity.getWindow().getDecorView().post(this);
            }
        }
    }

    @Override
    public void run() {
        // c and d are non-null here, because a() sets both before posting and e() clears them only
        // along with b.
        if (b != null && b.p() != null) {
            Activity activity = b.p();
            // 获取 Bar 参数
            a_2 barMetrics = new a_2(activity);
            c.j(barMetrics.j());
            c.d(barMetrics.l());
            c.e(barMetrics.d());
            c.f(barMetrics.g());
            c.a(barMetrics.a());
            // 获取刘海屏参数
            boolean hasNotchScreen = NotchUtils.hasNotchScreen(activity);
            c.h(hasNotchScreen);
            // The notch height is looked up once per instance and kept in e. A stored height of 0
            // is looked up again on every run.
            if (hasNotchScreen && e == 0) {
                e = NotchUtils.getNotchHeight(activity);
                c.g(e);
            }
            // The bar and notch values are applied to c before it goes to d.
            d.a(c);
        }
    }
}
