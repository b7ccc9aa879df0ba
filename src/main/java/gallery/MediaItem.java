/*
 * Represents one gallery row: either a file, or, with no file and a date group, a header whose
 * label comes from that group.
 */
package gallery;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import stable.diffusion.aivata.android.R;

public class MediaItem {

    public final File file;
    public DateGroup dateGroup;

    public MediaItem(File f) {
        this.file = f;
    }

    public MediaItem(DateGroup group) {
        this.file = null;
        this.dateGroup = group;
    }

    public void deleteFile() {
        if (file != null) {
            // Headers have no file, so for them this does nothing.
            file.delete();
        }
    }

    public File getFile() {
        return file;
    }

    public boolean isHeader() {
        // Checks both fields, so a file row is not a header even if dateGroup is set.
        return dateGroup != null && file == null;
    }

    public String getDateLabel(Context c) {
        if (dateGroup == DateGroup.EARLIER) return c.getString(R.string.gallery_header_earlier);
        if (dateGroup == DateGroup.LAST_7_DAYS) return c.getString(R.string.gallery_header_last_7days);
        if (dateGroup == DateGroup.TODAY) return c.getString(R.string.gallery_header_today);
        // Empty when no date group is set.
        return "";
    }

    public Uri getUri() {
        if (file == null) {
            return null;
        }
        return Uri.fromFile(file);
    }

}
