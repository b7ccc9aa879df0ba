/*
 * Per-screen helper that forwards lifecycle calls to an ImmersionBar and, when that bar has an
 * onBarListener, reports bar, rotation and notch measurements to it. barChanged records
 * orientation and rotation, then posts this Runnable to the decor view; run measures the bars and
 * notch and hands the shared BarProperties to the listener. onDestroy drops the bar so later calls
 * and pending runs do nothing.
 */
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
public class ImmersionDelegate implements Runnable {
    /**
     * Set once in the constructor and cleared by onDestroy; every method checks it for null first.
     */
    public ImmersionBar mImmersionBar;
    /**
     * Copied from the bar params on each barChanged, so the latest listener is the one run calls.
     */
    public OnBarListener mOnBarListener;
    /**
     * Created on the first barChanged that finds a listener and then reused, so every report
     * passes the same object.
     */
    public BarProperties mBarProperties;
    /**
     * 0 until run finds a notch with a nonzero height; kept across runs.
     */
    public int mNotchHeight;

    /**
     * Only an Activity, an androidx Fragment or a platform Fragment creates mImmersionBar. For any
     * other object it stays null and every method below does nothing. The inner DialogFragment
     * checks pick the matching ImmersionBar constructor, since a DialogFragment also passes the
     * Fragment test.
     */
    public ImmersionDelegate(Object object) {
        if (object instanceof Activity) {
            if (mImmersionBar == null) {
                mImmersionBar = new ImmersionBar((Activity) object);
            }
        } else if (object instanceof Fragment) {
            if (mImmersionBar == null) {
                if (object instanceof androidx.fragment.app.DialogFragment) {
                    mImmersionBar = new ImmersionBar((androidx.fragment.app.DialogFragment) object);
                } else {
                    mImmersionBar = new ImmersionBar((Fragment) object);
                }
            }
        } else if (object instanceof android.app.Fragment) {
            if (mImmersionBar == null) {
                if (object instanceof DialogFragment) {
                    mImmersionBar = new ImmersionBar((DialogFragment) object);
                } else {
                    mImmersionBar = new ImmersionBar((android.app.Fragment) object);
                }
            }
        }
    }

    /**
     * Null for an object of another type and after onDestroy.
     */
    public ImmersionBar get() {
        return mImmersionBar;
    }

    public void onResume() {
        // Forwards only; no bar values are recomputed on resume.
        if (mImmersionBar != null) {
            mImmersionBar.onResume();
        }
    }

    /**
     * mBarProperties and mOnBarListener are cleared together with mImmersionBar. A run() still
     * pending on the decor view then returns early on the null mImmersionBar.
     */
    public void onDestroy() {
        mBarProperties = null;
        mOnBarListener = null;
        if (mImmersionBar != null) {
            mImmersionBar.onDestroy();
            mImmersionBar = null;
        }
    }

    /**
     * mImmersionBar.onConfigurationChanged sees the new configuration before the bar values are
     * recomputed.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mImmersionBar != null) {
            mImmersionBar.onConfigurationChanged(newConfig);
            barChanged(newConfig);
        }

    }

    public void onActivityCreated(Configuration configuration) {
        // Unlike onConfigurationChanged, this skips mImmersionBar.onConfigurationChanged;
        // barChanged does its own null check.
        barChanged(configuration);
    }

    /**
     * Does work only when mImmersionBar.initialized() holds and its bar params carry an
     * onBarListener. The orientation and rotation flags are set now, and the rest runs in run() on
     * a later main-thread message.
     */
    public final void barChanged(Configuration newConfig) {
        if (mImmersionBar != null && mImmersionBar.initialized()) {
            // With no listener the method stops here, leaving mBarProperties as it was and posting
            // nothing.
            mOnBarListener = mImmersionBar.getBarParams().onBarListener;
            if (mOnBarListener != null) {
                Activity activity = mImmersionBar.getActivity();
                if (mBarProperties == null) {
                    mBarProperties = new BarProperties();
                }
                // Only ORIENTATION_PORTRAIT counts as portrait; landscape and undefined both give
                // false.
                mBarProperties.setPortrait(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
                // Rotation is read from the activity's default display at call time.
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                // ROTATION_90 gives landscape left, ROTATION_270 landscape right, and 0 or 180
                // gives neither.
                if (rotation == Surface.ROTATION_90) {
                    mBarProperties.setLandscapeLeft(true);
                    mBarProperties.setLandscapeRight(false);
                } else if (rotation == Surface.ROTATION_270) {
                    mBarProperties.setLandscapeLeft(false);
                    mBarProperties.setLandscapeRight(true);
                } else {
                    mBarProperties.setLandscapeLeft(false);
                    mBarProperties.setLandscapeRight(false);
                }
                // Each call posts again, so two barChanged calls in a row give two runs, both
                // reading the same latest mBarProperties.
                activity.getWindow().getDecorView().post(this);
            }
        }
    }

    @Override
    public void run() {
        // mBarProperties and mOnBarListener are non-null here, because barChanged sets both before
        // posting and onDestroy clears them only along with mImmersionBar.
        if (mImmersionBar != null && mImmersionBar.getActivity() != null) {
            // The activity is read once from the bar; a fresh BarConfig then measures the status,
            // navigation and action bars on every run.
            Activity activity = mImmersionBar.getActivity();
            // 获取 Bar 参数
            BarConfig barMetrics = new BarConfig(activity);
            mBarProperties.setStatusBarHeight(barMetrics.getStatusBarHeight());
            mBarProperties.setNavigationBar(barMetrics.hasNavigationBar());
            mBarProperties.setNavigationBarHeight(barMetrics.getNavigationBarHeight());
            mBarProperties.setNavigationBarWidth(barMetrics.getNavigationBarWidth());
            mBarProperties.setActionBarHeight(barMetrics.getActionBarHeight());
            // 获取刘海屏参数
            boolean hasNotchScreen = NotchUtils.hasNotchScreen(activity);
            // The notch flag is refreshed on every run, unlike the notch height below.
            mBarProperties.setNotchScreen(hasNotchScreen);
            // The notch height is looked up once per instance and kept in mNotchHeight. A stored
            // height of 0 is looked up again on every run.
            if (hasNotchScreen && mNotchHeight == 0) {
                // Later runs skip this block and rely on the reused mBarProperties still holding
                // the height set here.
                mNotchHeight = NotchUtils.getNotchHeight(activity);
                mBarProperties.setNotchHeight(mNotchHeight);
            }
            // The bar and notch values are applied to mBarProperties before it goes to the
            // listener.
            mOnBarListener.onBarChange(mBarProperties);
        }
    }
}
