/*
 * Base fragment that inflates the layout given by getLayoutId, hands the root view to setupViews,
 * and receives coin changes from WalletManager only while resumed. It registers in onResume and
 * unregisters in onPause, so changes made while paused are not delivered.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.wallet.WalletManager;

public abstract class BaseCoinsFragment extends Fragment implements WalletManager.OnCoinsChangedListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing by default; subclasses override it to react to new coin totals.
     */
    @Override
    public void onCoinsChanged(int coins) {

    }

    @Override
    public void onPause() {
        super.onPause();
        WalletManager.getInstance().removeCoinsChangedListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        WalletManager.getInstance().addOnCoinsChangedListener(this);
    }

    public abstract int getLayoutId();
    public abstract void setupViews(View rootView);
}
