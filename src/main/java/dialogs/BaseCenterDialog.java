/*
 * Base for centered dialogs. onCreate sets the subclass layout, sizes and dims the window and then
 * calls initViews, so subclasses can find their views there.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import appstate.ScreenSize;

public abstract class BaseCenterDialog extends Dialog {

    public BaseCenterDialog(Context context) {
        super(context);
    }

    public abstract void initViews();
    public abstract int getLayoutId();

    public void setupWindow() {
        Window window = getWindow();

        WindowManager.LayoutParams params = window.getAttributes();

        int screenWidth = ScreenSize.getScreenSize(getContext()).first;
        // The width is 85% of the screen width, so a 1080-pixel-wide screen gives a 918-pixel
        // dialog; the height follows the content.
        params.width = (int) (screenWidth * 0.85f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Dims the content behind the dialog to 65% while it is shown.
        params.dimAmount = 0.65f;
        params.gravity = Gravity.CENTER;

        window.setAttributes(params);

        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        setupWindow();

        initViews();
    }
}
