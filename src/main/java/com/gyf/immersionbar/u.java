package com.gyf.immersionbar;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * <pre>
 *     使用系统 Fragment 集成 l_2
 * </pre>
 */
public final class u extends Fragment {
    public n_2 b;

    /**
     * The n_2 is built from the first target only. Later calls return that same l_2, whatever
     * target is passed.
     */
    public l_2 a(Object target) {
        if (b == null) {
            b = new n_2(target);
        }
        return b.b();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (b != null) {
            b.f();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (b != null) {
            b.e();
            b = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (b != null) {
            b.d(newConfig);
        }
    }

    /**
     * Applies the current configuration once the host activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (b != null) {
            b.c(getResources().getConfiguration());
        }
    }
}
