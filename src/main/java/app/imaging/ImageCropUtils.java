package app.imaging;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class ImageCropUtils {

    /**
     * Expands the face rectangle by the given margin to the requested aspect ratio and fits it
     * inside the image.
     *
     * @param image     Bitmap to be cropped.
     * @param faceRect  Face rectangle in image coordinates.
     * @param margin    Extra margin around the face, relative to the size of the face rectangle.
     * @param aspectRatio Crop-window aspect-ratio, such as 3/4 , 1/1.
     * @return crop rectangle around the face
     */
    public static Rect cropAroundFace(
            Bitmap image, Rect faceRect, float margin, AspectRatio aspectRatio) {
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();

        int faceWidth = faceRect.width();
        int faceHeight = faceRect.height();

        RectF cropRect = new RectF(faceRect);
        // Expand the shorter side so the rectangle becomes a square.
        if(faceHeight > faceWidth) {
            // Example: a 100x140 face gives offset 20, so the width grows to 140 and the box
            // becomes a 140x140 square.
            float offset = (faceHeight - faceWidth) / 2.0f;
            cropRect.set(faceRect.left - offset, faceRect.top, faceRect.right + offset, faceRect.bottom);
        } else {
            float offset = (faceWidth - faceHeight) / 2.0f;
            cropRect.set(faceRect.left, faceRect.top - offset, faceRect.right, faceRect.bottom + offset);
        }

        // Width over height as a float; 3:4 gives 0.75.
        float ratio = aspectRatio.getX() * 1.0f / aspectRatio.getY();

        if (ratio > 1) {
            // Wide target: the height grows by margin and the width becomes side*(1+margin)*ratio.
            // Side 100, margin 0.8, ratio 4/3 gives 240x180.
            final float magnitudeH = margin * cropRect.height();
            final float magnitudeW = (cropRect.width() * (1.0f + margin) * ratio - cropRect.width()) * 0.5f;
            cropRect.set(
                    cropRect.left - magnitudeW,
                    cropRect.top - magnitudeH / 2.0f,
                    cropRect.right + magnitudeW,
                    cropRect.bottom + magnitudeH / 2.0f);
        } else if (ratio < 1){
            // Tall target: side 100, margin 0.8, ratio 0.75 gives 180 wide and 100*1.8/0.75 = 240
            // high.
            final float magnitudeW = margin * cropRect.width();
            final float magnitudeH = (cropRect.height() * (1.0f + margin) / ratio - cropRect.height()) / 2.0f;
            cropRect.set(
                    cropRect.left - magnitudeW / 2.0f,
                    cropRect.top - magnitudeH,
                    cropRect.right + magnitudeW / 2.0f,
                    cropRect.bottom + magnitudeH);
        } else {
            final float magnitude = margin * cropRect.width();
            cropRect.set(
                    cropRect.left - magnitude / 2.0f,
                    cropRect.top - magnitude / 2.0f,
                    cropRect.right + magnitude / 2.0f,
                    cropRect.bottom + magnitude / 2.0f);
        }
        // The fraction by which the crop exceeds the image on each axis. Crop 240 wide on a
        // 200-wide image gives 1/6; scaling by 5/6 makes it 200.
        final float scaleFW = (cropRect.width() - imgWidth) / cropRect.width();
        final float scaleFH = (cropRect.height() - imgHeight) / cropRect.height();

        // Using the larger overflow makes both axes fit. Uniform scaling keeps the aspect ratio.
        float finalScale = Math.max(scaleFW, scaleFH);

        Log.d("==", "scale: " + finalScale + " before scale: " + cropRect);
        if (finalScale > 0) {
            scaleRect(cropRect, 1 - finalScale, 1 - finalScale);
            Log.d("==", "scale: " + finalScale + " after scale: " + cropRect);

        }
        // Shifts instead of clipping, so size and ratio are kept. After scaling the box is no
        // larger than the image, so these shifts bring it inside.
        if (cropRect.left < 0) {
            cropRect.offset(Math.abs(cropRect.left), 0);
        }
        if (cropRect.top < 0) {
            cropRect.offset(0, Math.abs(cropRect.top));
        }

        if (cropRect.right > imgWidth) {
            cropRect.offset((imgWidth - cropRect.right), 0);
        }
        if (cropRect.bottom > imgHeight) {
            cropRect.offset(0, (imgHeight - cropRect.bottom));
        }
        Log.d("==", "rect ratio: " + cropRect.width()/cropRect.height() + " info: " + cropRect.toString());
        // The int casts truncate, so width and height can be one pixel off from the float box.
        return new Rect((int) cropRect.left, (int)cropRect.top, (int)cropRect.right, (int)cropRect.bottom);
    }

    /**
     * Crops a centered region with the given aspect ratio.
     *
     * @return the cropped bitmap, or null if the image is smaller than 12 pixels on both sides
     */
    public static Bitmap cropToAspectRatio(Bitmap image, float aspectRatio) {
        int w = image.getWidth();
        int h = image.getHeight();
        // Null only when both sides are under 12 pixels; a 5x100 image still goes on.
        if(Math.max(w, h) < 12) {
            return null;
        }
        RectF cropRect = new RectF(0, 0, aspectRatio, 1.0f);
        RectF imgRect = new RectF(0, 0, w, h);
        // move cropRect to center
        cropRect.offset(imgRect.centerX() - cropRect.centerX(), imgRect.centerY() - cropRect.centerY());
        // scale cropRect to max available size
        float scale = Math.min(imgRect.width() / cropRect.width(), imgRect.height() / cropRect.height());
        scaleRect(cropRect, scale, scale);
        return Bitmap.createBitmap(image, (int)cropRect.left, (int)cropRect.top, (int)cropRect.width(), (int)cropRect.height());
    }

    /**
     * Crops the bitmap to the given aspect-ratio, then scales it to 512x512, 384x512 or 512x384.
     *
     * @param bitmap       source image
     * @param aspectRatio  target aspect ratio (1:1, 3:4, 4:3)
     * @return the cropped and resized image, or null if the image is too small
     */
    public static Bitmap resizeForModel(
            Bitmap bitmap, AspectRatio aspectRatio) {
        int targetWidth;
        int targetHeight;
        float targetRatio = aspectRatio.getX() * 1.0f / aspectRatio.getY();

        if (aspectRatio == AspectRatio.R11) {
            targetHeight = 512;
            targetWidth = 512;
        } else if (aspectRatio == AspectRatio.R34) {
            targetHeight = 512;
            targetWidth = 384;
        } else if (aspectRatio == AspectRatio.R43) {
            targetHeight = 384;
            targetWidth = 512;
        } else {
            // Any other ratio gets 512x512 output, while targetRatio still uses that ratio's own
            // x/y.
            targetHeight = 512;
            targetWidth = 512;
        }

        float originAspectRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        Bitmap cropImg = null;
        // Exact float comparison, so ratios that differ only by rounding take the crop path.
        if (originAspectRatio == targetRatio) {
            if (targetWidth == bitmap.getWidth() && targetHeight == bitmap.getHeight()) {
                // Same size: returns a new immutable ARGB_8888 copy, never the caller's bitmap.
                cropImg = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            } else {
                cropImg = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
            }
        } else {
            cropImg = cropToAspectRatio(bitmap, targetRatio);
            // A null from cropToAspectRatio (a tiny image) is passed through to the caller.
            if(cropImg != null) {
                cropImg = Bitmap.createScaledBitmap(cropImg, targetWidth, targetHeight, false);
            }
        }
        return cropImg;
    }

    /**
     * Example: a 100-wide box centered at 50, scaled by 0.5, becomes 25..75.
     */
    public static void scaleRect(RectF r, float scaleX, float scaleY) {
        // Scale rect about its center.
        float cx = r.centerX();
        float cy = r.centerY();
        float newW = r.width() * scaleX;
        float newH = r.height() * scaleY;
        r.set(cx - newW / 2, cy - newH / 2, cx + newW / 2, cy + newH / 2);
    }
}
