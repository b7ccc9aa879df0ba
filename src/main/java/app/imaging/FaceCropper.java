/*
 * Finds faces in a bitmap with ML Kit, crops around the first face to the chosen aspect ratio and
 * scales the crop to a fixed output size, reporting through FaceCropCallback. detect stores the
 * bitmap, callback and ratio in fields, then either reuses faces kept from an earlier detection or
 * runs asynchronous detection whose success handler stores the faces and calls deliverResult. All
 * state lives in instance fields, so overlapping detect calls on one instance overwrite each
 * other's bitmap, callback and faces.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.List;

public final class FaceCropper {

    public FaceCropCallback callback;
    public long startTime;
    public long endTime;
    public Bitmap sourceBitmap;
    public List<Face> faces;

    public int outputWidth;
    public int outputHeight;

    public AspectRatio aspectRatio = AspectRatio.R11;

    public void detect(Bitmap bitmap, AspectRatio aspectRatio, boolean clearBeforeDetect, FaceCropCallback cb) {
        sourceBitmap = bitmap;
        callback = cb;
        setAspectRatio(aspectRatio);

        if (clearBeforeDetect) {
            faces = null;
        }
        // Kept faces are applied to the new bitmap without detecting again, and startTime and
        // endTime keep their earlier values.
        if (getFaceCount() > 0) {
            deliverResult();
        } else {
            startTime = System.currentTimeMillis();
            runFaceDetection(bitmap, new OnSuccessListener<List<Face>>() {
                @Override
                public void onSuccess(List<Face> result) {
                    // Reaching detection means faces was null or empty, so the count passed is 0
                    // unless another call changed faces meanwhile.
                    if (result == null || result.size() <= 0) {
                        callback.onError(getFaceCount(), "faceDetect failed: no face found.");
                        return;
                    }
                    // endTime is set only on success, so the reported time covers detection alone.
                    endTime = System.currentTimeMillis();
                    Log.d("==", "faceDetect onSuccess spent: " + (System.currentTimeMillis() - startTime) + "ms face size: " + result.size());
                    faces = result;
                    deliverResult();
                }
            }, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    callback.onError(getFaceCount(), "faceDetect failed: " + e.getMessage());
                }
            });
        }
    }

    public final void runFaceDetection(Bitmap bitmap, OnSuccessListener<List<Face>> onSuccess, OnFailureListener onFailure) {
        // Fast mode, no classification, no contours.
        FaceDetectorOptions detectorOptions = new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                .build();

        // Rotation 0 treats the bitmap as already upright.
        InputImage inputImage = InputImage.fromBitmap(bitmap, 0);

        // A detector client is obtained on each call, with both listeners attached to its task.
        FaceDetection.getClient(detectorOptions)
                .process(inputImage)
                .addOnSuccessListener(onSuccess)
                .addOnFailureListener(onFailure);
    }

    public int getFaceCount() {
        return faces == null ? 0 : faces.size();
    }

    public final Bitmap cropMainFace() {
        if (sourceBitmap == null || faces == null || faces.size() <= 0) {
            return null;
        }
        // The sizes stay 0 until setAspectRatio has matched R11, R34 or R43; a ratio it does not
        // match keeps the previous sizes.
        if (outputWidth * outputHeight <= 0) {
            return null;
        }
        // Only the first face in the detector's list is cropped.
        Face face = faces.get(0);
        Log.d("==", "face info: " + face.toString());
        Rect faceRect = face.getBoundingBox();
        // The margin 0.8 is relative to the face rectangle's size.
        Rect rect = ImageCropUtils.cropAroundFace(sourceBitmap, faceRect, 0.8f, aspectRatio);
        Bitmap tmpBitmap = Bitmap.createBitmap(sourceBitmap, rect.left, rect.top, rect.width(), rect.height());
        Log.d("==", "ratio: " + tmpBitmap.getWidth()*1.0f/tmpBitmap.getHeight());
        // Resized to exactly the output size without filtering, for example 384x512 for R34.
        tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap, outputWidth, outputHeight, false);
        return tmpBitmap;
    }

    public final void deliverResult() {
        Bitmap bitmap = cropMainFace();
        if (bitmap == null) {
            callback.onError(getFaceCount(), "getMainObject failed.");
        } else {
            // Clamped so that a startTime newer than endTime is reported as 0 ms.
            callback.onResult(bitmap, Math.max(endTime - startTime, 0L));
        }
    }

    /**
     * R11 gives 512x512, R34 gives 384x512 and R43 gives 512x384.
     */
    public void setAspectRatio(AspectRatio ratio) {
        aspectRatio = ratio;
        if (aspectRatio == AspectRatio.R11) {
            outputWidth = 512;
            outputHeight = 512;
        } else if (aspectRatio == AspectRatio.R34) {
            outputWidth = 384;
            outputHeight = 512;
        } else if (aspectRatio == AspectRatio.R43) {
            outputWidth = 512;
            outputHeight = 384;
        }
    }

    /**
     * onError receives the face count held at the time of the error.
     */
    public interface FaceCropCallback {
        void onResult(Bitmap bitmap, long elapsedMs);

        void onError(int faceNum, String msg);
    }
}
