/*
 * Kinds of image processing, each with a numeric code that ImageCache writes into cache file names
 * and reads back.
 */
package imagecache;

public enum ProcessType {
    ORIGIN(0),
    AI_EFFECT(1),
    UPSCALE(2),
    FACE_REPAIR(3),
    REMOVE_WATERMARK(4),
    REMOVE_OBJECT(5),
    TXT2IMG(6),
    UNKNOWN(99);

    private final int type;

    private ProcessType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
