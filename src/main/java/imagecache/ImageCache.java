/*
 * Manages a directory of generated images under the app's files directory, shared through one
 * instance. init must run first, because it sets the static rootDir and the cacheDir that every
 * other call resolves against. save trims the cache, writes the bitmap as a PNG under a
 * timestamp-and-type name, and records in cacheWritten that something was stored. getTypeFromName
 * reads the type back from such a name. Size queries walk the directory tree, and clearCache
 * empties it.
 */
package imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import ioutils.IoUtils;
import app.userauth.Logger;

public final class ImageCache {

    private static final String CACHE_DIR = "art_cache";
    /**
     * 1 GiB, or 1,073,741,824 bytes; trimCache acts only once the total exceeds this.
     */
    private static final long MAX_CACHE_SIZE = 1024L * 1024L * 1024L;
    /**
     * 100 MiB; a single trim deletes files until at least this much has been counted.
     */
    private static final long TARGET_CLEAR_SIZE = 100L * 1024L * 1024L;

    public File cacheDir;
    /**
     * Set by save on success and by markCacheWritten; cleared only through resetCacheWritten or
     * setCacheWritten.
     */
    public boolean cacheWritten = false;

    public static ImageCache getInstance() {
        return Holder.getInstance();
    }

    public ImageCache() { }

    public File save(Bitmap bitmap, ProcessType type) {
        // Trimming runs before the write, so the new file is never among those deleted, and the
        // cache can end a save slightly above the limit.
        trimCache();
        String name = buildFileName(type, ".png");
        File file = new File(this.cacheDir, name);
        saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 100, file);
        // A failed open leaves no file, and a failed compress can leave an empty one; both cases
        // return null here.
        if (isValidFile(file)) {
            this.cacheWritten = true;
            return file;
        }
        return null;
    }

    /**
     * Names a file in the cache without creating it or trimming.
     */
    public File createFile(ProcessType type) {
        String name = buildFileName(type, ".png");
        return new File(this.cacheDir, name);
    }

    public void init(Context context) {
        rootDir = context.getFilesDir();
        cacheDir = getDir(CACHE_DIR);
    }

    public static File getDir(String name) {
        File dir = new File(rootDir, name);
        if (!dir.exists()) {
            boolean created = dir.mkdirs();
            if (!created) {
                Logger.error("getDir failed: mkdirs failed.");
            }
        }
        return dir;
    }

    // Deletes the oldest cached files once the cache exceeds its size limit
    public final void trimCache() {
        long size = calculateSize(cacheDir);

        if (size > MAX_CACHE_SIZE) {
            Logger.info("cache files is over 1GB, now clean old files to save space");

            ArrayList<File> files = getCachedFiles();
            long cleared = 0L;
            ArrayList<File> toDelete = new ArrayList<>();
            // The list is newest first, so walking from its end picks the oldest files. For
            // example, a 1.1 GiB cache of 30 MiB files loses its four oldest, since three of them
            // sum to only 90 MiB.
            for (int i = files.size() - 1; i >= 0; i--) {
                File file = files.get(i);
                toDelete.add(file);
                cleared += file.length();
                if (cleared >= TARGET_CLEAR_SIZE) {
                    break;
                }
            }

            // Deletion happens after selection, and a failed delete is only logged, so a trim can
            // free less than it counted.
            for (File file : toDelete) {
                boolean deleted = file.delete();
                Logger.info("delete file: " + file.getName() + " state: " + (deleted ? "success" : "failed"));
            }
        }
    }

    public final void saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File file) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(format, quality, outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }

    public final long calculateSize(File file) {
        long total = 0L;
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        total += files[i].isDirectory() ? calculateSize(files[i]) : files[i].length();
                    }
                }
            } else {
                total += file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    public static void deleteRecursively(File file) {
        // Children are removed first because File.delete fails on a directory that still has
        // entries.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    public final void setCacheWritten(boolean written) {
        this.cacheWritten = written;
    }

    public final String buildFileName(ProcessType type, String suffix) {
        String prefix = "" + type.getType();
        // For example, time 12345 and UPSCALE give "12345_2.png"; getTypeFromName depends on this
        // single underscore.
        return System.currentTimeMillis() + "_" + prefix + suffix;
    }

    public void clearCache() {
        File[] files = cacheDir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }
    }

    public boolean isCacheWritten() {
        return this.cacheWritten;
    }

    public void markCacheWritten() {
        setCacheWritten(true);
    }

    public void resetCacheWritten() {
        setCacheWritten(false);
    }

    // Newest files first
    public ArrayList<File> getCachedFiles() {
        ArrayList<File> files = new ArrayList<>();
        // Goes through getDir, which creates the directory if needed; collectFiles lists only its
        // top level.
        File cacheFiles = getDir(CACHE_DIR);
        collectFiles(files, cacheFiles);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });
        return files;
    }

    public final void collectFiles(ArrayList<File> sink, File source) {
        if (!source.exists() || !source.isDirectory()) {
            return;
        }
        File[] files = source.listFiles();
        if (files != null && files.length > 0) {
            sink.addAll(Arrays.asList(files));
        }
    }

    public final boolean isValidFile(File file) {
        return file != null && file.exists() && file.length() > 0L;
    }

    public long getCacheSize() {
        return calculateSize(cacheDir);
    }

    public String getFormattedCacheSize(Context context) {
        CharSequence formatted = Formatter.formatFileSize(context, calculateSize(cacheDir));
        return String.valueOf(formatted);
    }

    public static class Holder {
        public static final ImageCache INSTANCE = new ImageCache();

        public static ImageCache getInstance() {
            return INSTANCE;
        }
    }

    // File names look like "<timestamp>_<type><suffix>"
    public static ProcessType getTypeFromName(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                String[] data = value.split("_");
                // A name without exactly one underscore, or whose type part does not start with a
                // digit, falls through to UNKNOWN.
                if (data.length == 2) {
                    String typeStr = data[1];
                    if (typeStr != null && typeStr.length() > 0) {
                        // Only the first character is parsed, so "12345_2.png" yields 2, which is
                        // UPSCALE.
                        int type = Integer.parseInt(typeStr.substring(0, 1));
                        ProcessType[] values = ProcessType.values();
                        for (int i = 0; i < values.length; i++) {
                            ProcessType candidate = values[i];
                            if (candidate.getType() == type) {
                                return candidate;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ProcessType.UNKNOWN;
    }

    /**
     * Static and set by init; getDir resolves every directory name against it.
     */
    public static File rootDir;
}
