/*
 * Base for dialogs whose subclasses supply a layout id and wire their views. onCreate sets that
 * layout, makes the window background transparent and then calls setupViews, so views are looked
 * up only after the content exists.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {
    public boolean cancelable;
    public BaseDialog(Context context, boolean cancelable) {
        super(context);
        this.cancelable = cancelable;
        setCancelable(cancelable);
    }

    public abstract int getLayoutId();
    public abstract void setupViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setupViews();
    }
}
