// Stand-in for uCrop's crop screen (com.github.yalantis:ucrop, not served). It has no crop frame to drag:
// it cuts the largest centred area of the asked aspect ratio out of the input image (the whole image when
// no ratio was asked), writes it to the output Uri in the asked format and returns RESULT_OK with that
// Uri and its size, or UCrop.RESULT_ERROR with the error.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri input = in.getParcelableExtra(UCrop.EXTRA_INPUT);
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        try {
            Bitmap source;
            try (InputStream stream = "file".equals(input.getScheme())
                    ? new FileInputStream(input.getPath()) : getContentResolver().openInputStream(input)) {
                source = BitmapFactory.decodeStream(stream);
            }
            if (source == null) {
                throw new IOException("cannot decode " + input);
            }
            int w = source.getWidth();
            int h = source.getHeight();
            float rx = in.getFloatExtra(UCrop.EXTRA_RATIO_X, 0f);
            float ry = in.getFloatExtra(UCrop.EXTRA_RATIO_Y, 0f);
            if (rx > 0 && ry > 0) {
                if (w * ry > h * rx) {
                    w = Math.round(h * rx / ry);
                } else {
                    h = Math.round(w * ry / rx);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(
                    in.getStringExtra(UCrop.EXTRA_FORMAT) == null ? "JPEG" : in.getStringExtra(UCrop.EXTRA_FORMAT));
            try (OutputStream stream = "file".equals(output.getScheme())
                    ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
                cropped.compress(format, in.getIntExtra(UCrop.EXTRA_QUALITY, 90), stream);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, output)
                    .putExtra(UCrop.EXTRA_WIDTH, w).putExtra(UCrop.EXTRA_HEIGHT, h));
        } catch (IOException | RuntimeException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        // The screen finishes within onCreate, so it is never seen, whereas uCrop waits for the
        // user to confirm the crop.
        finish();
    }
}
