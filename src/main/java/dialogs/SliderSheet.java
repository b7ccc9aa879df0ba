/*
 * Bottom sheet that lets the user pick a strength on a slider and confirm a repair at a coin cost.
 * The cost comes from setCost or, when that is zero or negative, from the remote face-repair plus
 * super-resolution prices. The confirm label is chosen once at view creation by comparing that
 * cost with the stored coin balance. Confirm hands the current strength and the cost to the
 * listener whatever the balance, so the listener decides what to do when coins are short.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.slider.Slider;

import app.ads.AdManager;
import app.config.RemoteConfig;
import app.ui.MessageTextFactory;
import appstate.CoinManager;
import stable.diffusion.aivata.android.R;

public class SliderSheet extends BottomSheetDialogFragment {
    public View.OnClickListener cancelListener;
    public StrengthListener listener;
    public Button confirmButton;
    public Button cancelButton;
    /**
     * Starts at 0.5 and changes only when the slider reports a value, so a user who never moves
     * the slider sends 0.5.
     */
    public double strength = 0.5;
    public Slider strengthSlider;
    public int cost;
    public SliderSheet() {
    }

    /**
     * Must be called before the view is created, because onViewCreated reads cost once and
     * replaces a non-positive value.
     */
    public void setCost(int cost) {
        this.cost = cost;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.ModalBottomSheetDialog);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_slider_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(true);
        confirmButton = view.findViewById(R.id.repairBtn);
        if (cost <= 0) {
            // With example prices of 10 for face repair and 20 for super resolution, an unset cost
            // becomes 30.
            cost = RemoteConfig.Companion.getInstance().getStylePrice().getFace_repair() +
                    RemoteConfig.Companion.getInstance().getStylePrice().getSuper_resolution();
        }
        int coins = CoinManager.getInstance().loadCoins();
        // The label is set only here and is not refreshed if the coin balance or the reward state
        // changes while the sheet is open.
        if(coins >= cost) {
            confirmButton.setText(MessageTextFactory.INSTANCE.buildRepairCostText(getContext(),cost));
        }else {
            // When coins are short, the label depends on whether a rewarded ad is ready.
            if (AdManager.getInstance().isRewardReady()){
                confirmButton.setText(R.string.get_offer);
            }else {
                confirmButton.setText(R.string.get_coins);
            }
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 执行修复
                if (listener != null) {
                    // Sends the cost as resolved in onViewCreated, which is the remote sum
                    // whenever the value given to setCost was not positive.
                    listener.onConfirm(view,strength,cost);
                }
            }
        });

        cancelButton = view.findViewById(R.id.cancel);


        cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cancelListener != null) {
                            cancelListener.onClick(v);
                        }
                    }
                });

        strengthSlider = view.findViewById(R.id.strengthSlider);
        strengthSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                // 获取滑块值并作用於 strength
                strength = value;
            }
        });
    }

    public void setOnClickCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    public void setOnClickRepairListener(StrengthListener listener) {
        this.listener = listener;
    }

    public interface StrengthListener {
        void onConfirm(View v, double strength, int cost);
    }
}
