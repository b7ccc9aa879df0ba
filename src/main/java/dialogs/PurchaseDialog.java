/*
 * Centered, non-cancelable dialog offering to buy with coins. Its confirm label joins a localized
 * text, the super-resolution price from remote config and a coin icon. Each of its three views
 * dismisses the dialog and then notifies the optional listener: the buy button calls onConfirm,
 * the cancel button onSecondary and the close view onCancel. The message is read in initViews, so
 * setMessage must be called before the dialog is first shown.
 */
package dialogs;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import app.config.RemoteConfig;
import spans.SpannableBuilder;
import stable.diffusion.aivata.android.R;

public class PurchaseDialog extends BaseCenterDialog {
    public PurchaseListener listener;
    public View closeView;
    public TextView messageText;
    public String message = "";
    public MaterialButton confirmButton;
    public MaterialButton cancelButton;

    public PurchaseDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        setCancelable(false);
        confirmButton = findViewById(R.id.buyBtn);
        cancelButton = findViewById(R.id.cancelBtn);
        closeView = findViewById(R.id.actionClose);
        messageText = findViewById(R.id.message);

        SpannableString text = new SpannableBuilder(getContext())
                .append(getContext().getString(R.string.buy_with_coins))
                .append(" " + RemoteConfig.Companion.getInstance().getStylePrice().getSuper_resolution() + " ")
                .appendImage(R.drawable.ic_nft_coin, null, 0, 0, 1)
                .build();
        confirmButton.setText(text);
        // An empty message keeps whatever text the layout gives the message view.
        if (!message.isEmpty()) {
            messageText.setText(message);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback leaves the dialog closed even when no listener is
                // set.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSecondary();
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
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
        return R.layout.dialog_buy_coin;
    }


    /**
     * The argument must not be null, because initViews calls isEmpty on the stored value.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setDialogListener(PurchaseListener listener) {
        this.listener = listener;
    }

    public interface PurchaseListener {
        void onConfirm();
        void onSecondary();

        void onCancel();
    }
}
