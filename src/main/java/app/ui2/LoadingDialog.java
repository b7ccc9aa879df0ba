/*
 * Dialog that shows the dialog_loading layout over a heavily dimmed screen, with a transparent
 * window background so only the layout's own drawing is visible.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.alnoren.core.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 0.89 darkens the content behind the dialog almost completely.
        lp.dimAmount = 0.89f;
        window.setAttributes(lp);

        window.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
