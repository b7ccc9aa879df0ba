/*
 * Shows activity_dialog in a window sized from ScreenSize, with a partly transparent black
 * background.
 */
package stable.diffusion.aivata.android.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import stable.diffusion.aivata.android.R;
import appstate.ScreenSize;
import androidx.core.graphics.ColorUtils;
import android.util.Pair;

public class DialogActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_dialog);
        Window window = this.getWindow();
        // The window takes the width and height reported by ScreenSize.getScreenSize.
        Pair<Integer, Integer> windowSize = ScreenSize.getScreenSize(this);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = windowSize.first;
        layoutParams.height = windowSize.second;
        window.setAttributes(layoutParams);
        // ColorUtils.setAlphaComponent keeps black's RGB and replaces only the alpha, setting it
        // to 204 out of 255.
        window.setBackgroundDrawable(new ColorDrawable(ColorUtils.setAlphaComponent(Color.BLACK, 204)));
    }
}
