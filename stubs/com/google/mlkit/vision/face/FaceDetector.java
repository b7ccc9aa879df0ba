// Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served). There is no model:
// a face is the bounding box of the skin-coloured pixels, found when they cover at least 2 % of the
// image; otherwise the list is empty. The task completes at once; its listeners run on the main thread.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    public Task<List<Face>> process(InputImage image) {
        Bitmap bitmap = image.getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Rect box = new Rect(w, h, 0, 0);
        int skin = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (isSkin(pixels[y * w + x])) {
                    skin++;
                    box.union(x, y, x + 1, y + 1);
                }
            }
        }
        // At most one face is returned, unlike ML Kit, which reports each face it finds.
        List<Face> faces = new ArrayList<>();
        if (skin * 50L >= (long) w * h) {
            faces.add(new Face(box));
        }
        return Tasks.forResult(faces);
    }

    private static boolean isSkin(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        return Color.alpha(color) > 0 && r > 95 && g > 40 && b > 20 && r > g && r > b
                && r - Math.min(g, b) > 15 && r - g > 15;
    }
}
