/*
 * Keeps the current photo and video selection in one static list shared across the process,
 * setting each Photo's selected flag as it is added or cleared. selectPhoto checks PhotoConfig
 * limits and returns 0 on acceptance or a negative code; the position getters read from the same
 * list in selection order. An item counts as video when its type contains "video".
 */
package app.photo;

import android.net.Uri;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

import app.photo.config.PhotoConfig;

public class PhotoSelection {

    public static ArrayList<Photo> photos = new ArrayList<>();

    /**
     * The first pick is accepted even with limits on. Otherwise, with limitSelection set: -3 when
     * disallowMixed is set and the item's kind differs from the first item's, -2 for a video once
     * maxVideos are held, -1 for an image once images (size minus videos) reach maxImages.
     * Example: maxImages 2 and two images held gives 2 - 0 >= 2, so -1.
     */
    public static int selectPhoto(Photo photo) {
        if (photos.isEmpty()) {
            photo.selected = true;
            photos.add(photo);
            return 0;
        }

        if (PhotoConfig.limitSelection) {
            if (PhotoConfig.disallowMixed) {
                Photo first = photos.get(0);
                if (first.type.contains("video") && !photo.type.contains("video")) {
                    return -3;
                } else if (!first.type.contains("video") && photo.type.contains("video")) {
                    return -3;
                }
            }
            int videoCount = countVideos();
            if (photo.type.contains("video")) {
                if (videoCount >= PhotoConfig.maxVideos) {
                    return -2;
                }
            }
            if (!photo.type.contains("video") && (photos.size() - videoCount) >= PhotoConfig.maxImages) {
                return -1;
            }
        }
        photo.selected = true;
        photos.add(photo);
        return 0;
    }

    public static void clearPhotos() {
        photos.clear();
    }

    public static int getCount() {
        return photos.size();
    }

    public static long getDuration(int position) {
        return photos.get(position).duration;
    }

    public static String getPath(int position) {
        return photos.get(position).path;
    }

    public static String getType(int position) {
        return photos.get(position).type;
    }

    public static Uri getUri(int position) {
        return photos.get(position).uri;
    }

    /**
     * 1-based badge number; a photo not in the list gives "0" because indexOf returns -1.
     */
    public static String getSelectedNumber(Photo photo) {
        return String.valueOf(photos.indexOf(photo) + 1);
    }

    public static int countVideos() {
        int count = 0;
        for (Photo photo : photos) {
            if (photo.type.contains("video")) {
                count++;
            }
        }
        return count;
    }

    public static boolean isEmpty() {
        return photos.isEmpty();
    }

    public static void applyOriginalFlags() {
        if (PhotoConfig.showOriginal && PhotoConfig.originalAvailable) {
            for (Photo photo : photos) {
                photo.selectedOriginal = PhotoConfig.originalSelected;
            }
        }
    }

    /**
     * Removes from the front count times so removePhoto clears each selected flag, unlike
     * clearPhotos, which empties the list and leaves the flags set.
     */
    public static void removeAll() {
        int count = photos.size();
        for (int i = 0; i < count; i++) {
            removeAt(0);
        }
    }

    public static void removeAt(int position) {
        removePhoto(photos.get(position));
    }

    public static void removePhoto(Photo photo) {
        photo.selected = false;
        photos.remove(photo);
    }

}
