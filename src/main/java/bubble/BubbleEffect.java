/*
 * Immutable holder of five final dp values, set only in the constructors and read as public
 * fields.
 */
package bubble;

/**
 * The lit area around a guide step's view, in dp: the view's bounds grown by dx and dy on each
 * side, with corner radii rx and ry, its edge softened by blurRadius.
 */
public class BubbleEffect {
    public final float dx;
    public final float dy;
    public final float blurRadius;
    public final float rx;
    public final float ry;

    /**
     * The three-argument form sets rx and ry to 0, so the lit area has square corners.
     */
    public BubbleEffect(float dx, float dy, float blurRadius) {
        this(dx, dy, blurRadius, 0f, 0f);
    }

    public BubbleEffect(float dx, float dy, float blurRadius, float rx, float ry) {
        this.dx = dx;
        this.dy = dy;
        this.blurRadius = blurRadius;
        this.rx = rx;
        this.ry = ry;
    }
}
