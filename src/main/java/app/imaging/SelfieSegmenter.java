/*
 * Cuts a person out of a bitmap with ML Kit selfie segmentation in single-image mode. segment runs
 * the segmenter asynchronously, and on success composeMaskedBitmap turns the per-pixel foreground
 * confidences into a new ARGB bitmap where the background is transparent and edge pixels are
 * partly transparent. Every outcome reaches the caller through SegmentationCallback, either
 * onMaskReady or onFailure.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.nio.ByteBuffer;

import androidx.core.graphics.ColorUtils;

public class SelfieSegmenter {
    /**
     * Created once per instance and reused by every segment call.
     */
    public final Segmenter segmenter;

    public SelfieSegmenter() {
        SelfieSegmenterOptions options =
                new SelfieSegmenterOptions.Builder()
                        .setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE)
                        .build();

        segmenter = Segmentation.getClient(options);
    }

    public void segment(final Bitmap bitmap, final SegmentationCallback callback) {
        InputImage inputImage = InputImage.fromBitmap(bitmap, 0);
        segmenter.process(inputImage)
                .addOnSuccessListener(new OnSuccessListener<SegmentationMask>() {
                    @Override
                    public void onSuccess(SegmentationMask segmentationMask) {
                        // The original bitmap is passed along because the mask only holds
                        // confidences, not colors.
                        composeMaskedBitmap(bitmap, segmentationMask, callback);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e.toString());
                    }
                });
    }

    public final void composeMaskedBitmap(final Bitmap sourceBitmap, SegmentationMask mask, final SegmentationCallback callback) {
        if (mask == null) {
            callback.onFailure("Mask is null");
            return;
        }
        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();

        // The mask must match the exact size of the source bitmap.
        if (maskWidth != sourceBitmap.getWidth() || maskHeight != sourceBitmap.getHeight()) {
            // A mask whose size differs from the bitmap, as with raw-size masks, cannot be matched
            // pixel for pixel and is rejected.
            callback.onFailure("Do not enableRawSizeMask");
            return;
        }

        Log.d("ML_Selfie", "mask: " + maskWidth + "x" + maskHeight + " src: " + sourceBitmap.getWidth() + "x" + sourceBitmap.getHeight());

        // One float confidence per pixel, read in row-major order.
        ByteBuffer maskBuffer = mask.getBuffer();
        long startTime = System.currentTimeMillis();
        int[] sourcePixels = new int[maskWidth * maskHeight];
        // A stride of maskWidth matches the bitmap's width because of the size check above.
        sourceBitmap.getPixels(sourcePixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
        Log.d("ML_Selfie", "getPixels spent: " + (System.currentTimeMillis() - startTime) + "ms");

        startTime = System.currentTimeMillis();
        int[] maskedPixels = new int[maskWidth * maskHeight];
        // x must stay the inner loop: each getFloat advances the buffer, so the reads follow the
        // mask's row-major layout.
        for (int y = 0; y < maskHeight; y++) {
            for (int x = 0; x < maskWidth; x++) {
                int pixelIndex = x + y * maskWidth;

                // Gets the confidence of the (x,y) pixel in the mask being in the foreground.
                float foregroundConfidence = maskBuffer.getFloat();
                // Above 0.9 the source pixel is copied with its own alpha.
                if (foregroundConfidence > 0.9f) {
                    maskedPixels[pixelIndex] = sourcePixels[pixelIndex];
                } else if (foregroundConfidence > 0.5f) {
                    // Alpha ramps linearly over (0.5, 0.9]: 0.75 gives 240 - 160 + 0.5, truncated
                    // to 80, and 0.9 gives about 128; the source pixel's own alpha is replaced.
                    int alpha = (int) (foregroundConfidence * 320.00003f - 160.00002f + 0.5);
                    int originColor = sourcePixels[pixelIndex];
                    int alphaMixed = ColorUtils.setAlphaComponent(originColor, alpha);
                    maskedPixels[pixelIndex] = alphaMixed;
                } else {
                    // Confidence of 0.5 or less becomes fully transparent.
                    maskedPixels[pixelIndex] = Color.TRANSPARENT;
                }
            }
        }
        Log.d("ML_Selfie", "resultPixels spent: " + (System.currentTimeMillis() - startTime) + "ms");
        startTime = System.currentTimeMillis();
        // ARGB_8888 keeps the per-pixel alpha set above.
        Bitmap outputBitmap = Bitmap.createBitmap(maskedPixels, maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
        Log.d("ML_Selfie", "createBitmap spent: " + (System.currentTimeMillis() - startTime) + "ms");
        callback.onMaskReady(outputBitmap);
    }


    public interface  SegmentationCallback {
        void onMaskReady(Bitmap bitmap);

        void onFailure(String errorMsg);
    }
}
