package image.mosaic;

/**
 * Describes the mosaic transformation
 */
public class MosaicOptions {
    /**
     * The type of shape to draw
     */
    public Shape shape;

    /**
     * The size of each cell. Cells are drawn in a grid overlaid on the original image.
     * The cell size therefore determines how many cells to draw.
     */
    public float cellSize = 16;

    /**
     * Flag indicating whether the center pixel is used (if false), or whether the whole cell is used to determine the most common color to be used.
     */
    public boolean sampleMode;

    /**
     * The size of every shape drawn. When null, the cell size is used.
     */
    public Float radius;

    /**
     * The alpha scaling to apply to the color used. Generally leave this at 1. Set to 0 to use the background.
     */
    public float alphaScale = 1;

    /**
     * Offset of grid start
     */
    public float offsetX = 0;
    /**
     * Both offsets shift every cell center in input pixels. They are added after the half-cell
     * shift.
     */
    public float offsetY = 0;

    public MosaicOptions(Shape shape) {
        this.shape = shape;
    }

    /**
     * The builder writes straight into one MosaicOptions instance. getOptions returns that same
     * instance, so later setter calls still change it.
     */
    public static class Builder {
        public final MosaicOptions options;

        public Builder(Shape shape) {
            this.options = new MosaicOptions(shape);
        }

        public MosaicOptions getOptions() {
            return options;
        }


        /**
         * cellSize must be positive, because drawMosaic divides by it and sampleColor uses it as
         * the window half-width.
         */
        public Builder setCellSize(float cellSize) {
            options.cellSize = cellSize;
            return this;
        }

        /**
         * Once a radius is set here, the builder cannot switch back to the cellSize fallback.
         */
        public Builder setRadius(float radius) {
            options.radius = radius;
            return this;
        }
    }

    /**
     * The shapes that can be drawn per color cell
     */
    public enum Shape {
        Circle,
        Diamond,
        Square
    }
}
