package image.mosaic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

/**
 * A renderer that converts a {@link Bitmap} into a mosaic.
 */
public class MosaicRenderer {
    /**
     * A diamond is a square rotated 45°. With half-side radius / SQRT2 / 2, its tip-to-tip width
     * equals radius, the same as a circle's diameter.
     */
    public static final float SQRT2 = (float) Math.sqrt(2);

    /**
     * Creates a mosaic image from the provided bitmap
     *
     * @param source  Image to convert to mosaic
     * @param options The options for creating a mosaic
     * @return Mosaic of the provided image
     */
    public static Bitmap createMosaic(Bitmap source, MosaicOptions... options) {
        // ARGB_8888 keeps the alpha channel. The bitmap starts fully transparent, so scaled-down
        // alpha lets the empty background show through.
        Bitmap mosaic = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        mosaicInto(source, mosaic, options);
        return mosaic;
    }

    /**
     * Calculates the sampled color for the provided pixel.
     *
     * @param source  Source image
     * @param options The options for creating a mosaic
     * @param xCenter The center x coordinate to sample from
     * @param yCenter The center y coordinate to sample from
     * @return The sampled color for the provided pixel
     */
    public static int sampleColor(Bitmap source, int xCenter, int yCenter, MosaicOptions options) {
        // Callers must clamp the center into the bitmap, because getPixel rejects coordinates
        // outside it.
        Integer pixel = source.getPixel(xCenter, yCenter);

        if (options.sampleMode) {
            //determine the most common color in the rectangle
            Map<Integer, Integer> freq = new HashMap<>(100);
            // The window runs cellSize to each side of the center, clamped to the whole bitmap
            // rather than to any input rect. For example, cellSize 16 and center x 5 gives x
            // 0..20.
            for (int x = (int) Math.max(0, xCenter - options.cellSize); x < Math.min(source.getWidth(), xCenter + options.cellSize); x++)
                for (int y = (int) Math.max(0, yCenter - options.cellSize); y < Math.min(source.getHeight(), yCenter + options.cellSize); y++) {
                    Integer px = source.getPixel(x, y);
                    freq.put(px, (freq.containsKey(px) ? freq.get(px) : 0) + 1);
                }

            Integer mostFrequent = null;
            Integer maxFrequency = null;
            // Ties go to whichever entry HashMap iterates first. The result is non-null only if
            // the window counted a pixel, which needs cellSize > 0.
            for (Map.Entry<Integer, Integer> entry : freq.entrySet())
                if (maxFrequency == null || entry.getValue() > maxFrequency) {
                    maxFrequency = entry.getValue();
                    mostFrequent = entry.getKey();
                }

            pixel = mostFrequent;
        }

        int r = Color.red(pixel);
        int g = Color.green(pixel);
        int b = Color.blue(pixel);
        // The scaled alpha is truncated, e.g. alphaScale 0.5 turns alpha 255 into 127.
        int a = (int) (options.alphaScale * Color.alpha(pixel));
        return Color.argb(a, r, g, b);
    }

    /**
     * Renders the image as a mosaic, and stores the result in the provided output bitmap
     *
     * @param source  Source image
     * @param output  Output to write the mosaic to
     * @param options The options for creating a mosaic
     */
    public static void mosaicInto(Bitmap source, Bitmap output, MosaicOptions... options) {
        mosaicIntoRect(source, null, output, options);
    }

    /**
     * Renders the image as a mosaic, and stores the result in the provided output bitmap
     *
     * @param source           Source image
     * @param input            Region of the source image to sample, or null for the whole image
     * @param output           Output to write the mosaic to
     * @param outputRegion     Output region to draw into
     * @param options          The options for creating a mosaic
     */
    public static void mosaicIntoRegion(Bitmap source, Rect input, Bitmap output, Rect outputRegion, MosaicOptions... options) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        Canvas canvas = new Canvas(output);
        // A null region means the whole output bitmap.
        if(outputRegion == null) outputRegion = new Rect(0, 0, output.getWidth(), output.getHeight());
        drawMosaic(source, input, canvas, outputRegion, paint, options);
    }

    /**
     * Renders the image as a mosaic, and stores the result in the provided output bitmap
     *
     * @param source  Source image
     * @param input   Region of the source image to sample, or null for the whole image
     * @param output  Output to write the mosaic to
     * @param options The options for creating a mosaic
     */
    public static void mosaicIntoRect(Bitmap source, Rect input, Bitmap output, MosaicOptions... options) {
        mosaicIntoRegion(source, input, output, null, options);
    }

    public static void drawMosaic(Bitmap source, Rect input, Canvas canvas, Rect region, Paint paint, MosaicOptions... options) {
        int width = input == null ? source.getWidth() : input.width();
        int height = input == null ? source.getHeight() : input.height();
        int x0 = input == null ? 0 : input.left;
        int y0 = input == null ? 0 : input.top;
        // After this transform, shapes are drawn in input-local pixels. For example, a 100-wide
        // input drawn into a 200-wide region scales by 2.0.
        float scaleX = region.width() / (float) width;
        float scaleY = region.height() / (float) height;
        // The matching restore at the end keeps the clip and transform from reaching the caller's
        // canvas.
        canvas.save();
        canvas.clipRect(region);
        canvas.translate(region.left, region.top);
        canvas.scale(scaleX, scaleY);
        // Options are drawn in order, so each later option paints over the earlier ones.
        for (MosaicOptions option : options) {
            float radius = option.radius == null ? option.cellSize : option.radius;
            // use input dims here - source may be larger and that doesn't matter if we're already clipped to input dims
            final int cols = (int) (width / option.cellSize + 1);
            final int rows = (int) (height / option.cellSize + 1);
            final float halfRadius = radius / 2f;
            final float diamondHalfSide = radius / MosaicRenderer.SQRT2 / 2;
            float basex, basey;
            float yPx;
            float xPx;
            for (int iy = 0; iy <= rows; iy++) {
                basey = (iy - 0.5f) * option.cellSize + option.offsetY;
                // Only the sample point is clamped to the input, then shifted into source
                // coordinates by y0. The shape itself is drawn at the unclamped basey.
                yPx = Math.max(Math.min(basey, height - 1), 0) + y0;
                for (int ix = 0; ix <= cols; ix++) {

                    basex = (ix - 0.5f) * option.cellSize + option.offsetX;
                    xPx = Math.max(Math.min(basex, width - 1), 0) + x0;
                    int c = sampleColor(source, (int) xPx, (int) yPx, option);

                    paint.setColor(c);

                    switch (option.shape) {
                        case Circle:
                            // The diameter equals radius, so with the default radius of cellSize,
                            // neighbouring circles just touch.
                            canvas.drawCircle(basex, basey, halfRadius, paint);
                            break;
                        case Diamond:
                            canvas.save();
                            canvas.translate(basex, basey);
                            canvas.rotate(45);
                            canvas.drawRect(-diamondHalfSide, -diamondHalfSide, diamondHalfSide, diamondHalfSide, paint);
                            canvas.restore();
                            break;
                        case Square:
                            canvas.drawRect(basex - halfRadius, basey - halfRadius, basex + halfRadius, basey + halfRadius, paint);
                            break;
                    }
                }
            }
        }
        canvas.restore();
    }
}
