package stable.diffusion.aivata.android.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import appstate.ScreenSize;
import androidx.core.graphics.ColorUtils;
import android.util.Pair;

public class DialogActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(0x7F0D0026);
        Window window = this.getWindow();
        // The window takes the width and height reported by ScreenSize.getScreenSize.
        Pair windowSize = ScreenSize.getScreenSize(this);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int)(((Integer)windowSize.first));
        layoutParams.height = (int)(((Integer)windowSize.second));
        window.setAttributes(layoutParams);
        // Opaque black, 0xFF000000. An alpha of 204 out of 255 gives a backdrop that is about 80%
        // opaque.
        int color = -0x1000000;
        window.setBackgroundDrawable(new ColorDrawable(ColorUtils.setAlphaComponent(color, 204)));
    }
}
