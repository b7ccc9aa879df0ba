/*
 * Three fixed crop ratios that keep width and height as separate values, so a caller can pass both
 * to the cropper unchanged.
 */
package app.imaging;

/**
 * Crop ratios offered for a photo, width x to height y. Float, as UCrop.withAspectRatio takes them.
 */
public enum AspectRatio {
    R11(1f, 1f),
    R34(3f, 4f),
    R43(4f, 3f);

    private final float x;
    private final float y;

    AspectRatio(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
