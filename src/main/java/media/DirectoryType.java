/*
 * Names the two standard shared media folders, DCIM and Pictures, by the platform's directory-name
 * constants.
 */
package media;

import android.os.Environment;

public enum DirectoryType implements Directory {
    DCIM(Environment.DIRECTORY_DCIM),
    PICTURE(Environment.DIRECTORY_PICTURES);

    private final String directory;

    DirectoryType(String type) {
        directory = type;
    }

    @Override
    public String getDirectoryName() {
        return directory;
    }
}
