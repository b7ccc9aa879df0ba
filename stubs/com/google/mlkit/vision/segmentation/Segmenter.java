// Stand-in for ML Kit selfie segmentation (com.google.mlkit:segmentation-selfie, not served). There is
// no model: the background is taken to be the mean colour of the image's border pixels, and a pixel's
// foreground confidence grows with its colour distance from it (full at 96). The task completes at
// once; its listeners run on the main thread.
package com.google.mlkit.vision.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Segmenter {
    public Task<SegmentationMask> process(InputImage image) {
        Bitmap bitmap = image.getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                    int c = pixels[y * w + x];
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
            }
        }
        ByteBuffer buffer = ByteBuffer.allocate(w * h * 4).order(ByteOrder.nativeOrder());
        for (int c : pixels) {
            double d = Math.sqrt(Math.pow(Color.red(c) - r / n, 2) + Math.pow(Color.green(c) - g / n, 2)
                    + Math.pow(Color.blue(c) - b / n, 2));
            buffer.putFloat((float) Math.min(1.0, d / 96.0));
        }
        buffer.rewind();
        return Tasks.forResult(new SegmentationMask(buffer, w, h));
    }
}
