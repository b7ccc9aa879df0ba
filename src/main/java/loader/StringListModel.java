/*
 * Holds the list of path strings that StringListLoader turns into a fetcher.
 */
package loader;

import java.util.List;

public class StringListModel {
    public List<String> paths;

    public StringListModel(List<String> paths) {
        this.paths = paths;
    }

    public List<String> getPaths() {
        return paths;
    }
}
