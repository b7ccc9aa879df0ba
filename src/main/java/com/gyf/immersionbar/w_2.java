package com.gyf.immersionbar;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * <pre>
 *     使用 androidx Fragment 集成 l_2
 * </pre>
 */
public final class w_2 extends Fragment {
    public n_2 b;

    public l_2 c(Object target) {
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (b != null) {
            b.c(getResources().getConfiguration());
        }
    }
}
