/*
 * Pairs an image URL with an optional cache file; isDownloaded is true only when that file exists
 * and is non-empty.
 */
package stable.diffusion.aivata.android.model

import java.io.File

class TxtImageResultModel {
    var url = ""
    var cacheFile: File? = null

    val isDownloaded: Boolean
        get() {
            val file = cacheFile
            return file != null && file.exists() && file.length() > 0L
        }
}
