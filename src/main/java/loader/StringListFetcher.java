/*
 * A Glide data fetcher that tries the given file paths in order and hands Glide a stream for the
 * first one that is a regular file. The open stream is kept in a field so that cleanup can close
 * it once Glide is done with the data.
 */
package loader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Opens the first existing file of a path list as the image stream.
 */
public class StringListFetcher implements DataFetcher<InputStream> {
    private final List<String> paths;
    private InputStream stream;

    public StringListFetcher(List<String> paths) {
        this.paths = paths;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        for (String path : paths) {
            File file = new File(path);
            if (file.isFile()) {
                // A file that disappears between the check and the open is skipped, and the next
                // path is tried.
                try {
                    stream = new FileInputStream(file);
                    callback.onDataReady(stream);
                    return;
                } catch (FileNotFoundException ignored) {
                }
            }
        }
        // Also reached for an empty list, so Glide always hears of either success or failure.
        callback.onLoadFailed(new FileNotFoundException("none of " + paths));
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) stream.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void cancel() {
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
