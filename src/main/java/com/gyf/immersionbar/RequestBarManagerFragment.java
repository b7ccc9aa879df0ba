/*
 * A headless platform fragment that keeps one ImmersionDelegate and passes its own lifecycle to
 * it: resume, configuration changes, and the activity-created call with the current configuration.
 * get creates the delegate lazily, and onDestroyView releases it. Lifecycle calls that arrive
 * before the first get or after destroy therefore do nothing.
 */
package com.gyf.immersionbar;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * <pre>
 *     使用系统 Fragment 集成 ImmersionBar
 * </pre>
 */
public final class RequestBarManagerFragment extends Fragment {
    /**
     * Null until the first get and again after onDestroyView; every lifecycle forward checks it
     * before use.
     */
    public ImmersionDelegate mDelegate;

    /**
     * The ImmersionDelegate is built from the first target only. Later calls return that same
     * ImmersionBar, whatever target is passed.
     */
    public ImmersionBar get(Object target) {
        if (mDelegate == null) {
            mDelegate = new ImmersionDelegate(target);
        }
        return mDelegate.get();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDelegate != null) {
            mDelegate.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDelegate != null) {
            mDelegate.onDestroy();
            // Cleared so that a later get builds a new delegate from the target passed at that
            // time.
            mDelegate = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDelegate != null) {
            mDelegate.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Applies the current configuration once the host activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mDelegate != null) {
            mDelegate.onActivityCreated(getResources().getConfiguration());
        }
    }
}
