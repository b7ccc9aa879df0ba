/*
 * Immutable result of a media-store lookup; fields are set once in the constructor and only read
 * through getters. When built by UriUtils.queryMediaInfo, path is never null but may be empty.
 */
package com.androidx.media;

/**
 * What the media store holds for one uri: display name, size in bytes and folder path.
 */
public class MediaUriInfo {
    private final String displayName;
    private final long size;
    private final String path;

    public MediaUriInfo(String displayName, long size, String path) {
        this.displayName = displayName;
        this.size = size;
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }
}
