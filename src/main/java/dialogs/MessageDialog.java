/*
 * Centered, non-cancelable dialog with a confirm button, a close view and two text actions. Each
 * of the four dismisses the dialog and then tells the optional listener which one was tapped. The
 * text given to setMessage becomes the confirm button's label and is read in initViews, so it must
 * be set before the dialog is first shown.
 */
package dialogs;

import android.content.Context;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import stable.diffusion.aivata.android.R;

public class MessageDialog extends BaseCenterDialog {
    public MessageListener listener;
    public View closeView;
    public MaterialButton confirmButton;
    public MaterialTextView secondaryText;
    public MaterialTextView tertiaryText;
    public CharSequence message;

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        setCancelable(false);
        confirmButton = findViewById(R.id.action);
        closeView = findViewById(R.id.actionClose);
        secondaryText = findViewById(R.id.secondaryText);
        tertiaryText = findViewById(R.id.tertiaryText);

        // The message field starts as null, so without setMessage the button shows empty text.
        confirmButton.setText(message);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler dismisses before the callback, so the dialog is closed even if no
                // listener is set or the listener throws.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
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

        secondaryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSecondary();
                }
            }
        });

        tertiaryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onTertiary();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_create_character;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setDialogListener(MessageListener listener) {
        this.listener = listener;
    }
    /**
     * One callback per tappable view: onConfirm for the button, onCancel for the close view,
     * onSecondary and onTertiary for the two text views.
     */
    public interface MessageListener {
        void onConfirm();
        void onSecondary();
        void onTertiary();
        void onCancel();
    }
}
