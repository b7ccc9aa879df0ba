/*
 * Centered, non-cancelable confirmation dialog with a confirm button and a close view; each
 * dismisses the dialog and then, if a listener is set, calls onConfirm or onCancel.
 */
package dialogs;

import android.content.Context;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import stable.diffusion.aivata.android.R;

public class RepairDialog extends BaseCenterDialog {
    public RepairListener listener;
    public View cancelView;
    public MaterialButton confirmButton;

    public RepairDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        // Back presses and outside touches do not close the dialog, so only the two views end it.
        setCancelable(false);
        confirmButton = findViewById(R.id.confirmBtn);
        cancelView = findViewById(R.id.closeBtn);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the dialog is closed even if the listener
                // is missing or throws.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_repair;
    }

    public void setDialogListener(RepairListener listener) {
        this.listener = listener;
    }

    public interface RepairListener {
        void onConfirm();
        void onCancel();
    }

}
