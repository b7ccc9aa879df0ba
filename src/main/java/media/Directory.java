package media;

/**
 * Source of a folder name; DirectoryType supplies the standard ones.
 */
public interface Directory {
    /**
     * Get the name of this directory.
     */
    String getDirectoryName();
}
