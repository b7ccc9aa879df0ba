/*
 * Lets Glide load an InputStream for a model that holds a list of path strings. The factory
 * creates the loader, and the loader pairs a cache key with a fetcher built from the model's
 * paths.
 */
package loader;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class StringListLoader implements ModelLoader<StringListModel, InputStream> {
    @Override
    public LoadData<InputStream> buildLoadData(StringListModel stringListModel, int width, int height, Options options) {
        // StringListModel does not override equals, so the key tells models apart by instance, and
        // two models with equal paths get separate cache entries.
        return new LoadData<>(new ObjectKey(stringListModel), new StringListFetcher(stringListModel.getPaths()));
    }

    @Override
    public boolean handles(StringListModel stringListModel) {
        // Accepts every model of this type, with no check of its paths.
        return true;
    }

    public static class StringListLoaderFactory implements ModelLoaderFactory<StringListModel, InputStream> {
        @Override
        public ModelLoader<StringListModel, InputStream> build(MultiModelLoaderFactory multiModelLoaderFactory) {
            return new StringListLoader();
        }

        @Override
        public void teardown() {

        }
    }
}
