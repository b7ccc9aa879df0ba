/*
 * Base activity that sets the layout a subclass names and then calls its initData hook. While
 * resumed, it is registered as a coin listener with the wallet singleton. It also owns one
 * non-cancelable loading dialog, which showLoading and hideLoading open and close from any thread
 * by moving the work to the main thread when needed.
 */
package com.alnoren.core.base;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.ui2.LoadingDialog;
import app.wallet.WalletManager;

public abstract class BaseCoreActivity extends AppCompatActivity implements WalletManager.OnCoinsChangedListener {
    public Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId runs before initData, so initData can look up views in the content that was
        // just set.
        setContentView(getLayoutId());
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removal here pairs with registration in onResume, so coin updates reach the activity
        // only while it is resumed.
        WalletManager.getInstance().removeCoinsChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        WalletManager.getInstance().addOnCoinsChangedListener(this);
    }



    public abstract int getLayoutId();

    public abstract void initData();

    /**
     * Does nothing by default; subclasses override it to react to coin changes while resumed.
     */
    @Override
    public void onCoinsChanged(int coin) {

    }

    public void hideLoading() {
        // On the main thread the dialog is dismissed at once; from any other thread the dismissal
        // is posted to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissLoadingDialog();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            });
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showLoadingDialog() {
        // A dialog that is already showing is kept; a dismissed or never-created one is replaced
        // by a new LoadingDialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        // A finishing activity gets no new dialog.
        if (isFinishing()) {
            return;
        }
        loadingDialog = new LoadingDialog(this);
        // Back can't cancel it, so it stays until dismissLoadingDialog runs.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void showLoading() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showLoadingDialog();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                }
            });
        }
    }
}
