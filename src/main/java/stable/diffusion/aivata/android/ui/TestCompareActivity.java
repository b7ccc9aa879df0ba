/*
 * Shows a CompareView that sets a PNG decoded from the app's files directory against a generated
 * 1024x1024 solid red bitmap, with a SeekBar moving the split between them. The slider's 0–100
 * progress is scaled to a 0–1 fraction for the view. Both bitmaps reach the view only when both
 * exist; otherwise a toast is shown and setup stops.
 */
package stable.diffusion.aivata.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.userauth.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.view.CompareView;

public class TestCompareActivity extends AppCompatActivity
{
    public CompareView compareView;
    public SeekBar progressSlider;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_compare);

        compareView = findViewById(R.id.compare_view);
        progressSlider = findViewById(R.id.progress_slider);

        // The range is 0–100 and the slider starts at 50, so the view opens at an even split.
        // setMin exists only from API 26, and older releases already use 0 as the minimum.
        progressSlider.setMax(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            progressSlider.setMin(0);
        }
        progressSlider.setProgress(50);
        progressSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Integer progress becomes a fraction, e.g. 50 → 0.5f and 100 → 1.0f.
                compareView.setProgress(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        Bitmap originBitmap = null;
        Bitmap createdBitmap = null;
        try
        {
            File filesDir = getFilesDir();
            // The file is read from the art_cache folder under getFilesDir(). A missing file
            // raises an IOException that is caught, leaving createdBitmap null.
            String imagePath = filesDir.getAbsolutePath() + "/art_cache/1670909530522_2.png";

            InputStream inputStream = new FileInputStream(imagePath);
            createdBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            Logger.log("bitmap size: " + createdBitmap.getWidth() + "x" + createdBitmap.getHeight());

            // 创建一个纯色图像
            originBitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(originBitmap);
            canvas.drawColor(Color.RED);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (originBitmap == null || createdBitmap == null)
        {
            Toast.makeText(TestCompareActivity.this, "bitmap is null", Toast.LENGTH_SHORT).show();
            return;
        }

        // The decoded image is passed first and the red bitmap second.
        compareView.setBitmaps(createdBitmap, originBitmap);
    }

}
