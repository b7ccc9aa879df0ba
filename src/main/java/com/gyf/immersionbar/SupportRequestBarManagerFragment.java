/*
 * The androidx counterpart of RequestBarManagerFragment. It is a headless fragment that lazily
 * creates one ImmersionDelegate from the first target passed to get and returns its ImmersionBar.
 * It forwards resume, configuration changes and activity-created to the delegate until
 * onDestroyView drops it.
 */
package com.gyf.immersionbar;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * <pre>
 *     使用 androidx Fragment 集成 ImmersionBar
 * </pre>
 */
public final class SupportRequestBarManagerFragment extends Fragment {
    public ImmersionDelegate mDelegate;

    public ImmersionBar get(Object target) {
        // While a delegate exists, later targets are ignored; the delegate is built from the first
        // one only.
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
            // Nulling it lets the next get build a fresh delegate.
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mDelegate != null) {
            mDelegate.onActivityCreated(getResources().getConfiguration());
        }
    }
}
